/*
 * Table cell renderer that takes the component the superclass renders and passes it, with the row
 * and focus flag, through the inherited format step.
 */
package com.telrenix.common.grid;

import java.awt.Component;

import javax.swing.JTable;

public class OverviewCellRenderer extends UDGridCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		return format(super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column), row, hasFocus);
	}
}
