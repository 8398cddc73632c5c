/*
 * Stands in for EMF Forms' GenericEditor, which no registry here serves: an editor that loads an
 * EMF file into an editing domain and shows it as a tree. Only the members that its subclasses use.
 */
package org.eclipse.emfforms.spi.editor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.emfforms.spi.swt.treemasterdetail.TreeMasterDetailComposite;
import org.eclipse.emfforms.spi.swt.treemasterdetail.util.CreateElementCallback;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

public class GenericEditor extends EditorPart {

	private final ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(
			new AdapterFactory[] { new ResourceItemProviderAdapterFactory(), new ReflectiveItemProviderAdapterFactory() });
	private final AdapterFactoryEditingDomain editingDomain = new AdapterFactoryEditingDomain(adapterFactory,
			new BasicCommandStack());
	private TreeMasterDetailComposite rootView;

	/**
	 * Loads the input's file; each command marks the editor dirty and refreshes the tree.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		editingDomain.getCommandStack().addCommandStackListener(event -> {
			firePropertyChange(PROP_DIRTY);
			refreshTreeAfterResourceChange();
		});
		IFile file = input.getAdapter(IFile.class);
		getResourceSet().getResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true), true);
	}

	@Override
	public void createPartControl(Composite parent) {
		rootView = createRootView(parent, getPartName(), getResourceSet(), getToolbarActions(), null);
	}

	/**
	 * Ignores the title and the toolbar actions and returns only the tree, unlike EMF Forms'
	 * GenericEditor, whose root view also shows the title with the toolbar actions.
	 */
	protected TreeMasterDetailComposite createRootView(Composite parent, String editorTitle, Object editorInput,
			List<Action> toolbarActions, CreateElementCallback createElementCallback) {
		return createTreeMasterDetail(parent, editorInput, createElementCallback);
	}

	protected TreeMasterDetailComposite createTreeMasterDetail(Composite parent, Object editorInput,
			CreateElementCallback createElementCallback) {
		return new TreeMasterDetailComposite(parent, SWT.NONE, editorInput, editingDomain);
	}

	protected List<Action> getToolbarActions() {
		return readToolbarActions();
	}

	/**
	 * Creates the actions contributed to the extension point toolbarActions of this bundle.
	 */
	protected List<Action> readToolbarActions() {
		List<Action> actions = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.emfforms.editor.toolbarActions")) {
			try {
				actions.add((Action) element.createExecutableExtension("class"));
			} catch (CoreException e) {
				Platform.getLog(GenericEditor.class).log(e.getStatus());
			}
		}
		return actions;
	}

	@SuppressWarnings("deprecation")
	protected boolean isEditable(IEditorInput input) {
		IFile file = input.getAdapter(IFile.class);
		return file != null && !file.isReadOnly();
	}

	protected Map<Object, Object> getResourceSaveOptions() {
		return new HashMap<>();
	}

	public EditingDomain getEditingDomain() {
		return editingDomain;
	}

	protected ResourceSet getResourceSet() {
		return editingDomain.getResourceSet();
	}

	protected void refreshTreeAfterResourceChange() {
		if (rootView != null && !rootView.isDisposed()) {
			rootView.getSelectionProvider().refresh();
		}
	}

	/**
	 * Saves the input's file, the first resource of the resource set.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			getResourceSet().getResources().get(0).save(getResourceSaveOptions());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		((BasicCommandStack) editingDomain.getCommandStack()).saveIsDone();
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return ((BasicCommandStack) editingDomain.getCommandStack()).isSaveNeeded();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		rootView.setFocus();
	}

	@Override
	public void dispose() {
		adapterFactory.dispose();
		super.dispose();
	}
}
