/*
 * Stands in for EMF Forms' MasterDetailAction: an action of the tree's context menu.
 */
package org.eclipse.emfforms.spi.swt.treemasterdetail.actions;

import org.eclipse.jface.action.Action;

public abstract class MasterDetailAction extends Action {
}
