/*
 * Base cell renderer giving grid cells one font and foreground, with a highlighted background for
 * the focused cell and alternating colors otherwise.
 */
package com.telrenix.common.grid;

import com.telrenix.common.ui.GUISystem;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableCellRenderer;

abstract public class UDGridCellRenderer extends DefaultTableCellRenderer {
	protected Font displayFont =  GUISystem.UD_FONT_DELICATE;
	
	public void setFixedFont(boolean v) {
		displayFont = v ? GUISystem.UD_FONT_FIXED : GUISystem.UD_FONT_DELICATE;
	}
	
	public Component format(Component out, int row, boolean hasFocus) {
		out.setFont(GUISystem.UD_FONT_DELICATE);
		out.setForeground(GUISystem.GRID_CELL_FOREGROUND);

		if (hasFocus) {
			out.setBackground(GUISystem.ROW_SELECTED_COLOR);
		}
		else if ((row % 2) == 0) {
			out.setBackground(GUISystem.EVEN_ROW_COLOR);
		}
		else {
			out.setBackground(GUISystem.ODD_ROW_COLOR);
		}

		((JComponent) out).setOpaque(true);

		out.setEnabled(true);

		return (out);
	}
}
