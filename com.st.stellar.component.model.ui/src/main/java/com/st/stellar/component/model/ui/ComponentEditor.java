/*
 * Component model editor built on the EMF Forms GenericEditor. It places a toolbar above a tree
 * master-detail view whose context menu comes from ComponentTreeMasterDetailMenuListener, and it
 * registers the editing domain with ComponentAPI under the URI of the first Component resource.
 * After the part is created, it reads the root through ComponentAPI.analyzeDependencies, and
 * refresh passes that root to declareDependencies, a hook that is empty here. refresh is also
 * called by the resource-change listener. dispose closes the wizard editor for the same file,
 * unhooks derived-attribute notifiers, unregisters the editing domain and disposes the
 * dependencies.
 */
package com.st.stellar.component.model.ui;

import com.st.stellar.component.API.ComponentAPI;
import com.st.stellar.component.Component;
import com.st.stellar.component.Dependency;
import com.st.stellar.component.DerivedAttributesNotifier;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.BasicResourceHandler;
import org.eclipse.emf.ecp.common.spi.ChildrenDescriptorCollector;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emfforms.spi.editor.GenericEditor;
import org.eclipse.emfforms.spi.editor.IEditingDomainAware;
import org.eclipse.emfforms.spi.swt.treemasterdetail.TreeMasterDetailComposite;
import org.eclipse.emfforms.spi.swt.treemasterdetail.util.CreateElementCallback;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;

public class ComponentEditor extends GenericEditor {
	/**
	 * Assigned in createRootView; if that did not run, it stays null, which dispose checks for.
	 */
	private ComponentEditorToolBar toolbar;
	
	/**
	 * Set once in createPartControl and passed to declareDependencies on every refresh.
	 */
	protected EObject rootComponent = null;
	/**
	 * Owned by the editor: each entry is disposed and the set cleared on refresh and on dispose.
	 * This class never adds to it.
	 */
	protected Set<Dependency>dependencies = new HashSet<>();
	
	/**
	 * Installed through the save options; postSave only delegates to the base handler.
	 */
	private class MyResourceHandler extends BasicResourceHandler {
		/* (non-Javadoc)
		 * @see org.eclipse.emf.ecore.xmi.impl.BasicResourceHandler#postSave(org.eclipse.emf.ecore.xmi.XMLResource, java.io.OutputStream, java.util.Map)
		 */
		@Override
		public void postSave(XMLResource resource, OutputStream outputStream, Map<?, ?> options) {
			super.postSave(resource, outputStream, options);
		}
	}
	
	@Override
	protected Map<Object, Object> getResourceSaveOptions() {
		Map<Object, Object> saveOptions = super.getResourceSaveOptions();
		// A new handler is created for each call.
		saveOptions.put(XMLResource.OPTION_RESOURCE_HANDLER, new MyResourceHandler());
		return saveOptions;
	}
	
	@Override
	protected TreeMasterDetailComposite createRootView(Composite parent, String editorTitle, Object editorInput,
			List<Action> toolbarActions, CreateElementCallback createElementCallback) {
		
		// The FormLayout pins the toolbar to the top, left and right edges, and the tree fills the
		// remaining space.
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());
		final FormData toolbarLayoutData = new FormData();
		toolbarLayoutData.left = new FormAttachment(0);
		toolbarLayoutData.right = new FormAttachment(100);
		toolbarLayoutData.top = new FormAttachment(0);
		toolbar = new ComponentEditorToolBar(composite, SWT.NONE, editorTitle, toolbarActions);
		toolbar.setLayoutData(toolbarLayoutData);
		
		
		final FormData treeMasterDetailLayoutData = new FormData();
		// The tree starts 5 pixels below the toolbar's bottom edge.
		treeMasterDetailLayoutData.top = new FormAttachment(toolbar, 5);
		treeMasterDetailLayoutData.left = new FormAttachment(0);
		treeMasterDetailLayoutData.right = new FormAttachment(100);
		treeMasterDetailLayoutData.bottom = new FormAttachment(100);
		TreeMasterDetailComposite treeMasterDetail = createTreeMasterDetail(composite,
				editorInput, createElementCallback);
		final TreeViewer treeViewer = treeMasterDetail.getSelectionProvider();
		final MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each showing, so the listener rebuilds its items every time
		// it opens.
		menuMgr.setRemoveAllWhenShown(true);
		// The listener gets an empty list of right-click actions and a null delete-action builder.
		menuMgr.addMenuListener(new ComponentTreeMasterDetailMenuListener(new ChildrenDescriptorCollector(), menuMgr,
				treeViewer, getEditingDomain(), new LinkedList<>(), createElementCallback, null));
		treeViewer.getControl().setMenu(menuMgr.createContextMenu(treeViewer.getControl()));
		// The key comes from getNsPrefix and is "" when no Component is loaded. dispose removes
		// the domain with the same lookup.
		ComponentAPI.addEditingDomain(getNsPrefix(), treeMasterDetail.getEditingDomain());
		
		treeMasterDetail.setLayoutData(treeMasterDetailLayoutData);
		// Toolbar actions that implement IEditingDomainAware get the domain they need to execute
		// commands.
		for (final Action action : toolbarActions) {
			if (action instanceof IEditingDomainAware) {
				((IEditingDomainAware) action).setEditingDomain(getEditingDomain());
			}
		}
		
		return treeMasterDetail;
	}
	
	/**
	 * Hook that receives the root on every refresh; here it adds nothing, so refresh only disposes
	 * the old dependencies.
	 */
	protected void declareDependencies(EObject root) {
		// Do nothing here
	}
	
	@SuppressWarnings("restriction")
	@Override
	public void createPartControl(Composite parent) {
		// The base part is created first, so the editing domain exists before the dependencies are
		// read from it.
		super.createPartControl(parent);
		
		rootComponent = ComponentAPI.analyzeDependencies(getEditingDomain()); // Read dependencies
		declareDependencies(rootComponent);
		// On this first call the dependency set is empty, so refresh only declares dependencies
		// and refreshes the tree.
		this.refresh();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// The wizard editor is looked for in this editor's own page, whatever window is active.
		IWorkbenchPage page = getSite().getPage();
		IEditorReference[] editorRefs = page.getEditorReferences();
		
		for (IEditorReference iEditorReference : editorRefs) {			
			// Only editors with this exact id are considered, and one is closed without saving
			// only when its input file equals this editor's file.
			if (iEditorReference.getId().equals("com.st.stellar.wizard.engine.editors.WizardsEngineEditor")) {
				IEditorPart editor = iEditorReference.getEditor(true);
				// getEditor(true) may restore the editor; a null result is skipped.
				if (editor == null) {
					continue;
				}
				IEditorInput input = editor.getEditorInput();
				IFile file = input.getAdapter(IFile.class);
				IEditorInput componentInput = this.getEditorInput();
				IFile componentFile = componentInput.getAdapter(IFile.class);
				// Editors without a workspace file are left open.
				if (file != null && file.equals(componentFile)) {
					page.closeEditor(editor, false);
				}
			}
		}
		
		if (toolbar != null) {
			toolbar.dispose();
		}

		System.out.println(getEditorInput() + " disposed");
		
		// Walks the containment of every resource in the set and removes the
		// DerivedAttributesNotifier entry for each EObject.
		if (getEditingDomain() != null) {
			ResourceSet rs = getEditingDomain().getResourceSet();
			TreeIterator<Notifier> it = rs.getAllContents();
			while (it.hasNext()) {
				Notifier notifier = it.next();
				if (EObject.class.isInstance(notifier)) {
					DerivedAttributesNotifier.remove(EObject.class.cast(notifier));
				}
			}
		}
		
		// The key is computed again by getNsPrefix, just as it was when the domain was registered.
		ComponentAPI.removeEditingDomain(getNsPrefix());
		dependencies.stream().forEach(it -> it.dispose());
		dependencies.clear();
	}
	
	@Override
	protected List<Action> getToolbarActions() {
		List<Action> result = new LinkedList<>();
		// A read-only input gets an empty toolbar.
		if (!isEditable(getEditorInput())) {
			return result;
		}

		result.addAll(readToolbarActions());

		return result;
	}
	
	/**
	 * Parses value with the factory of the attribute's data type, then applies it through the
	 * object's command stack, so the change can be undone. For example, an EInt attribute with
	 * "42" gets the Integer 42. Non-data types are ignored.
	 */
	protected void setAttributeValue(EObject object, EAttribute attribute, String value) {
		// The editing domain is looked up from the object itself, not taken from this editor.
		EditingDomain editingDomain = AdapterFactoryEditingDomain.getEditingDomainFor(object);
		EClassifier eClassifier = attribute.getEType();
		if (eClassifier instanceof EDataType) {
			EDataType eDataType = (EDataType) eClassifier;
			EFactory eFactory = eDataType.getEPackage().getEFactoryInstance();
			Object newValue = eFactory.createFromString(eDataType, value);
			Command command = SetCommand.create(editingDomain, object, attribute, newValue);
			editingDomain.getCommandStack().execute(command);
		}
	}
	
	/**
	 * Returns the resource URI of the first Component found in a containment walk over all
	 * resources. Returns "" when there is no resource set or no Component.
	 */
	protected String getNsPrefix() {
		if (getResourceSet()!= null) {
			TreeIterator<Notifier> it = getResourceSet().getAllContents();
			while (it.hasNext()) {
				Notifier notifier = it.next();
				if (notifier instanceof Component) {
					Component comp = (Component)notifier;
					return comp.eResource().getURI().toString();
				} 
			}
		}
		return "";
	}
	
	/**
	 * Called once at part creation and later on the UI thread by
	 * ApplicationResourceChangeListener.
	 */
	public void refresh() {
		refreshDependencies();
		refreshTreeAfterResourceChange();
	}
	
	private void refreshDependencies() {
		// Old dependencies are disposed before the set is cleared, so none outlives a refresh.
		if (dependencies.size() > 0) {
			dependencies.stream().forEach(it -> it.dispose());
			dependencies.clear();
		}
		declareDependencies(rootComponent);		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> key) {
		// Requests for EditingDomain get this editor's domain directly; all other keys go to the
		// base class.
		if (key.equals(EditingDomain.class)) {
			return (T) getEditingDomain();
		}
		return super.getAdapter(key);
	}

}
