/*
 * Tests the component editor end to end in a running workbench. Each test gets a fresh project,
 * writes .component XML files into it, opens them on the active page, then checks the editor's
 * model, its SWT widgets and the page's editors. Helpers build files whose root may depend on
 * another file, read EMF features without resolving proxies, and search the widget tree by type.
 * After each test every editor is closed unsaved and the project is deleted. The static
 * DomainAction.domain is reset before each test, so no state carries between tests.
 */
package com.st.stellar.component.model.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stellar.component.DerivedAttributesNotifier;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emfforms.spi.editor.IEditingDomainAware;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ComponentEditorTest {

	/**
	 * A toolbar action contributed by fragment.xml; keeps the domain it was given.
	 */
	public static class DomainAction extends Action implements IEditingDomainAware {
		/**
		 * Static so the test can read what the instance created by the framework received. Reset
		 * in createProject because it outlives each test.
		 */
		static EditingDomain domain;

		@Override
		public void setEditingDomain(EditingDomain editingDomain) {
			domain = editingDomain;
		}
	}

	/**
	 * A subclass as callers write one: it declares a dependency at each refresh.
	 */
	public static class TestEditor extends ComponentEditor {
		/**
		 * Closing must dispose every declared dependency, so the test compares declared with
		 * disposed. Each refresh adds a dependency whose dispose raises disposed.
		 */
		int declared;
		int disposed;

		@Override
		protected void declareDependencies(EObject root) {
			declared++;
			dependencies.add(() -> disposed++);
		}
	}

	/**
	 * The nanoTime suffix gives each test instance, which JUnit creates per test method, its own
	 * project name.
	 */
	private IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("p" + System.nanoTime());
	private IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	@BeforeEach
	void createProject() throws Exception {
		project.create(null);
		project.open(null);
		DomainAction.domain = null;
	}

	@AfterEach
	void deleteProject() throws Exception {
		page.closeAllEditors(false);
		project.delete(true, null);
	}

	private IFile file(String name, String dependency) throws Exception {
		IFile file = project.getFile(name + ".component");
		// For name "a" and dependency "b" this writes a Component named a holding a dependencies
		// element whose component is "b.component#/", the root object of b.component. A null
		// dependency gives a Component with no children.
		file.create(new ByteArrayInputStream(("<c:Component xmlns:c=\"http://www.st.com/stellar/component\" name=\"" + name
				+ "\">" + (dependency == null ? "" : "<dependencies component=\"" + dependency + ".component#/\"/>")
				+ "</c:Component>").getBytes()), true, null);
		return file;
	}

	private ComponentEditor open(IFile file) throws Exception {
		return (ComponentEditor) IDE.openEditor(page, file);
	}

	private static Object get(EObject object, String feature) {
		// Passing false keeps eGet from resolving proxies, so a reference into a file that does
		// not exist stays an unresolved proxy the test can check.
		return object.eGet(object.eClass().getEStructuralFeature(feature), false);
	}

	private static EObject dependencyOf(ComponentEditor editor) {
		// The files written by file hold no sub-components, so the root's first content is the
		// dependencies element. Its component feature is the other file's root.
		return (EObject) get(editor.rootComponent.eContents().get(0), "component");
	}

	/**
	 * Depth-first search of the widget tree. It returns the first control of the type, or null
	 * when there is none.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type) {
		for (Control control : parent.getChildren()) {
			T found = type.isInstance(control) ? type.cast(control)
					: control instanceof Composite composite ? find(composite, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ComponentEditorToolBar toolbar(IEditorPart editor) {
		// The search starts at the shell, so it finds the first toolbar anywhere in that window.
		return find(editor.getSite().getShell(), ComponentEditorToolBar.class);
	}

	private static void setName(ComponentEditor editor) {
		EObject root = editor.rootComponent;
		editor.setAttributeValue(root, (EAttribute) root.eClass().getEStructuralFeature("name"), "renamed");
	}

	@Test
	void opensAComponentFileWithItsDependencyToolbarAndDomain() throws Exception {
		file("b", null);
		IFile a = file("a", "b");
		ComponentEditor editor = open(a);
		assertEquals("b", get(dependencyOf(editor), "name"));
		// The toolbar's label shows the file name as the title.
		assertEquals("a.component", find(toolbar(editor), Label.class).getText());
		EditingDomain domain = editor.getEditingDomain();
		// The contributed action must get the same editing domain that the editor and its adapter
		// expose.
		assertSame(domain, DomainAction.domain);
		assertSame(domain, editor.getAdapter(EditingDomain.class));
		setName(editor);
		assertTrue(editor.isDirty());
		editor.doSave(null);
		// Saving marks the command stack's save point, so the editor is clean again and the new
		// name is on disk.
		assertFalse(editor.isDirty());
		assertTrue(new String(a.getContents().readAllBytes()).contains("name=\"renamed\""));
	}

	@SuppressWarnings("deprecation")
	@Test
	void aReadOnlyFileGetsNoToolbarActions() throws Exception {
		IFile a = file("a", null);
		// A read-only file opens uneditable, so no toolbar action is given a domain. setReadOnly
		// is deprecated, hence the suppression.
		a.setReadOnly(true);
		open(a);
		assertNull(DomainAction.domain);
	}

	@Test
	void setAttributeValueIsAnUndoableCommand() throws Exception {
		ComponentEditor editor = open(file("a", null));
		setName(editor);
		assertEquals("renamed", get(editor.rootComponent, "name"));
		editor.getEditingDomain().getCommandStack().undo();
		assertEquals("a", get(editor.rootComponent, "name"));
		// Undoing back to the save point clears dirty, because isDirty follows the command stack.
		assertFalse(editor.isDirty());
	}

	@Test
	void theContextMenuCreatesChildrenButNoDependencies() throws Exception {
		ComponentEditor editor = open(file("a", null));
		Tree tree = find(toolbar(editor).getParent(), Tree.class);
		// The tree's top items are the resources, so item 0's first child is the root component of
		// a.component.
		tree.setSelection(tree.getItem(0).getItem(0));
		Menu menu = tree.getMenu();
		// Sending SWT.Show runs the listener that fills the menu, as opening it by hand would.
		menu.notifyListeners(SWT.Show, new Event());
		// Only one entry exists: a new child for the components reference. The dependencies
		// reference gets no entry.
		assertEquals(List.of("New components Component"), Arrays.stream(menu.getItems()).map(MenuItem::getText).toList());
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(1, ((List<?>) get(editor.rootComponent, "components")).size());
		assertTrue(editor.isDirty());
	}

	@Test
	void closingDisposesAndClosesTheWizardEditorOfTheSameFile() throws Exception {
		IFile a = file("a", null);
		TestEditor editor = (TestEditor) IDE.openEditor(page, a, "com.st.stellar.component.model.ui.tests.TestEditor");
		String wizard = "com.st.stellar.wizard.engine.editors.WizardsEngineEditor";
		// Opens the wizard editor on the same file. MATCH_ID and MATCH_INPUT reuse an open editor
		// only when both match.
		page.openEditor(new FileEditorInput(a), wizard, false, IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);
		IEditorPart wizardOfB = IDE.openEditor(page, file("b", null), wizard);
		DerivedAttributesNotifier notifier = new DerivedAttributesNotifier();
		// Closing must detach this notifier from the root, which leaves its target null.
		editor.rootComponent.eAdapters().add(notifier);
		page.closeEditor(editor, false);
		assertNull(notifier.getTarget());
		assertEquals(editor.declared, editor.disposed);
		// Only b's wizard editor is left, so closing a's editor also closed a's wizard editor and
		// nothing else.
		assertEquals(List.of(wizardOfB), Arrays.stream(page.getEditorReferences()).map(r -> r.getEditor(false)).toList());
	}

	@Test
	void closingInAnInactiveWindowClosesTheWizardEditorOfItsOwnPage() throws Exception {
		IFile a = file("a", null);
		IWorkbenchPage other = PlatformUI.getWorkbench().openWorkbenchWindow(project).getActivePage();
		IEditorPart editor = IDE.openEditor(other, a);
		other.openEditor(new FileEditorInput(a), "com.st.stellar.wizard.engine.editors.WizardsEngineEditor", false,
				IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);
		// Activates the first window so the other page is inactive, then drains pending events
		// until none are left.
		page.getWorkbenchWindow().getShell().forceActive();
		while (Display.getCurrent().readAndDispatch()) {
		}
		other.closeEditor(editor, false);
		// Zero references means both editors on the inactive page closed, the wizard one included.
		assertEquals(0, other.getEditorReferences().length);
		other.getWorkbenchWindow().close();
	}

	@Test
	void aDependencyFileThatAppearsIsResolvedAndShown() throws Exception {
		// Lowers the listener's static delay so resolution happens well within the wait below. The
		// value stays changed for later tests.
		ApplicationResourceChangeListener.DELAY = 100;
		ComponentEditor editor = open(file("a", "b"));
		// b.component does not exist yet, so the dependency is still a proxy.
		assertTrue(dependencyOf(editor).eIsProxy());
		Tree tree = find(toolbar(editor).getParent(), Tree.class);
		file("b", null);
		// Pumps events until b's resource, the second top item, shows a child, or until 20000 ms
		// pass. The assertions then report the outcome.
		for (long end = System.currentTimeMillis() + 20000; tree.getItem(1).getItemCount() == 0 && System.currentTimeMillis() < end;) {
			Display.getCurrent().readAndDispatch();
		}
		assertFalse(dependencyOf(editor).eIsProxy());
		assertEquals(1, tree.getItem(1).getItemCount());
	}
}
