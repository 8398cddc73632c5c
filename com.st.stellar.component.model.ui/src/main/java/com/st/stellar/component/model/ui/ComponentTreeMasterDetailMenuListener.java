/*
 * Context-menu listener for the component tree that changes one thing in the EMF Forms base
 * listener. filterDescriptor answers true only for child-creation descriptors whose feature is a
 * reference named "dependencies", and false for every other descriptor. The base class uses that
 * answer when it builds the creation entries of the menu.
 */
package com.st.stellar.component.model.ui;

import java.util.Collection;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecp.common.spi.ChildrenDescriptorCollector;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emfforms.spi.swt.treemasterdetail.DeleteActionBuilder;
import org.eclipse.emfforms.spi.swt.treemasterdetail.TreeMasterDetailMenuListener;
import org.eclipse.emfforms.spi.swt.treemasterdetail.actions.MasterDetailAction;
import org.eclipse.emfforms.spi.swt.treemasterdetail.util.CreateElementCallback;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;

@SuppressWarnings("restriction")
public class ComponentTreeMasterDetailMenuListener extends TreeMasterDetailMenuListener {

	/**
	 * All arguments go to the base class unchanged; ComponentEditor passes null for
	 * deleteActionBuilder.
	 */
	public ComponentTreeMasterDetailMenuListener(ChildrenDescriptorCollector childrenDescriptorCollector, MenuManager menuMgr,
			TreeViewer treeViewer, EditingDomain editingDomain, Collection<MasterDetailAction> rightClickActions,
			CreateElementCallback createElementCallback, DeleteActionBuilder deleteActionBuilder) {
		super(childrenDescriptorCollector, menuMgr, treeViewer, editingDomain, rightClickActions, createElementCallback, deleteActionBuilder);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.emfforms.spi.swt.treemasterdetail.TreeMasterDetailMenuListener#filterDescriptor(org.eclipse.emf.edit.command.CommandParameter)
	 */
	
	@Override
	protected boolean filterDescriptor(CommandParameter cp) {
		// Only reference features are checked. The name test is exact and case-sensitive, and it
		// matches such a reference in any class.
		if (EReference.class.isInstance(cp.feature)) {
			EReference ref = EReference.class.cast(cp.feature);
			if (ref.getName().equals("dependencies"))
					return true;
		}
		return false;
	}

	
}
