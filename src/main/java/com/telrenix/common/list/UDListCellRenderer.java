/*
 * Draws each list cell with the chosen font and a fixed foreground, striping rows by index parity
 * and highlighting the focused cell; setFixedFont switches the font for cells rendered afterwards.
 */
package com.telrenix.common.list;

import com.telrenix.common.ui.GUISystem;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class UDListCellRenderer extends DefaultListCellRenderer {
	private Font displayFont = GUISystem.UD_FONT_DELICATE;
	private static final long serialVersionUID = -542236632554538752L;


	public void setFixedFont(boolean v) {
		displayFont = v?GUISystem.UD_FONT_FIXED:GUISystem.UD_FONT_DELICATE;
	}


	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component out = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		out.setFont(displayFont);

		// Focus, not selection, picks the highlight, so a selected row without focus keeps its
		// stripe; row 0 is even, row 1 odd.
		if(cellHasFocus) {
			out.setBackground(GUISystem.ROW_SELECTED_COLOR);
		} else {
			if(index%2 == 0) {
				out.setBackground(GUISystem.EVEN_ROW_COLOR);
			} else {
				out.setBackground(GUISystem.ODD_ROW_COLOR);
			}
		}
		out.setForeground(GUISystem.GRID_CELL_FOREGROUND);
		out.setEnabled(true);
		
		return out;
	}

}
