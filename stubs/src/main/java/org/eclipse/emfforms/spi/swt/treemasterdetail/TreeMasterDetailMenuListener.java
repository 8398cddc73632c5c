/*
 * Stands in for EMF Forms' TreeMasterDetailMenuListener: fills a tree's context menu with a "new
 * child" action for each child descriptor of the selected object, then the right-click actions.
 */
package org.eclipse.emfforms.spi.swt.treemasterdetail;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecp.common.spi.ChildrenDescriptorCollector;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emfforms.spi.swt.treemasterdetail.actions.MasterDetailAction;
import org.eclipse.emfforms.spi.swt.treemasterdetail.util.CreateElementCallback;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;

public class TreeMasterDetailMenuListener implements IMenuListener {

	private final ChildrenDescriptorCollector childrenDescriptorCollector;
	private final TreeViewer treeViewer;
	private final EditingDomain editingDomain;
	private final Collection<MasterDetailAction> rightClickActions;

	/**
	 * The menu manager, create-element callback and delete builder are ignored here. Unlike EMF
	 * Forms' listener, no callback runs before a child is created and no delete entry is added.
	 */
	public TreeMasterDetailMenuListener(ChildrenDescriptorCollector childrenDescriptorCollector, MenuManager menuMgr,
			TreeViewer treeViewer, EditingDomain editingDomain, Collection<MasterDetailAction> rightClickActions,
			CreateElementCallback createElementCallback, DeleteActionBuilder deleteActionBuilder) {
		this.childrenDescriptorCollector = childrenDescriptorCollector;
		this.treeViewer = treeViewer;
		this.editingDomain = editingDomain;
		this.rightClickActions = rightClickActions;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		if (treeViewer.getStructuredSelection().getFirstElement() instanceof EObject eObject) {
			for (Object descriptor : childrenDescriptorCollector.getDescriptors(eObject)) {
				CommandParameter cp = (CommandParameter) descriptor;
				if (!filterDescriptor(cp)) {
					Command command = CreateChildCommand.create(editingDomain, eObject, cp, List.of(eObject));
					manager.add(new Action("New " + cp.getEReference().getName() + " " + cp.getEValue().eClass().getName()) {
						@Override
						public void run() {
							editingDomain.getCommandStack().execute(command);
						}
					});
				}
			}
		}
		rightClickActions.forEach(manager::add);
	}

	/**
	 * Returns true for a descriptor that gets no menu entry.
	 */
	protected boolean filterDescriptor(CommandParameter cp) {
		return false;
	}
}
