/*
 * Stands in for EMF Forms' TreeMasterDetailComposite: a plain tree of the model, with no detail forms.
 */
package org.eclipse.emfforms.spi.swt.treemasterdetail;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class TreeMasterDetailComposite extends Composite {

	private final EditingDomain editingDomain;
	private final TreeViewer treeViewer;

	/**
	 * Shows the input through the item providers of the domain's adapter factory.
	 */
	public TreeMasterDetailComposite(Composite parent, int style, Object input, AdapterFactoryEditingDomain editingDomain) {
		super(parent, style);
		this.editingDomain = editingDomain;
		setLayout(new FillLayout());
		final AdapterFactory adapterFactory = editingDomain.getAdapterFactory();
		treeViewer = new TreeViewer(this);
		treeViewer.setContentProvider(new ITreeContentProvider() {
			private ITreeItemContentProvider provider(Object element) {
				return (ITreeItemContentProvider) adapterFactory.adapt(element, ITreeItemContentProvider.class);
			}

			@Override
			public Object[] getElements(Object element) {
				return getChildren(element);
			}

			@Override
			public Object[] getChildren(Object element) {
				return provider(element).getChildren(element).toArray();
			}

			@Override
			public Object getParent(Object element) {
				return provider(element).getParent(element);
			}

			@Override
			public boolean hasChildren(Object element) {
				return provider(element).hasChildren(element);
			}
		});
		treeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IItemLabelProvider) adapterFactory.adapt(element, IItemLabelProvider.class)).getText(element);
			}
		});
		treeViewer.setAutoExpandLevel(3);
		treeViewer.setInput(input);
	}

	public EditingDomain getEditingDomain() {
		return editingDomain;
	}

	public TreeViewer getSelectionProvider() {
		return treeViewer;
	}
}
