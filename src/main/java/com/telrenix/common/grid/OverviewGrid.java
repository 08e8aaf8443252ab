/*
 * JTable over a GridModel that draws every Object-typed column with OverviewCellRenderer and can
 * report selection changes to a listener.
 */
package com.telrenix.common.grid;

import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;

public class OverviewGrid extends JTable {
	public OverviewGrid(GridModel model, ListSelectionListener sl) {
		super(model);
		setDefaultRenderer(Object.class, new OverviewCellRenderer());
		// A null listener is allowed, and then no selection listener is registered.
		if (sl != null) {
			getSelectionModel().addListSelectionListener(sl);
		}
	}
}
