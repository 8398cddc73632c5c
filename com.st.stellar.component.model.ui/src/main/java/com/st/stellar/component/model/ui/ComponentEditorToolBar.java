/*
 * Builds a two-column row: a title label on the left and a flat toolbar made from the given
 * actions on its right.
 */
package com.st.stellar.component.model.ui;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The title of a component editor, with its toolbar actions on the right.
 */
public class ComponentEditorToolBar extends Composite {

	public ComponentEditorToolBar(Composite parent, int style, String title, List<Action> actions) {
		super(parent, style);
		// Columns of unequal width. The label grabs all extra horizontal space, which pushes the
		// toolbar to the right edge.
		setLayout(new GridLayout(2, false));
		final Label label = new Label(this, SWT.NONE);
		label.setText(title);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		actions.forEach(toolBarManager::add);
		// Every action is added before createControl, which builds the ToolBar widget from the
		// manager's items. An empty list gives an empty toolbar.
		toolBarManager.createControl(this);
	}
}
