/*
 * Headerless one-column list built on a grid: insert appends a cell at the current row count, and
 * scrollToVisible appends, then scrolls to that new last row.
 */
package com.telrenix.common.grid;

import com.telrenix.common.ui.GUISystem;

import java.awt.Rectangle;

abstract public class UDGridList extends OverviewGrid {
	public boolean isRefreshed = false;
	/**
	 * Static, so every list instance shares this one lock for inserting and scrolling.
	 */
	public static String lock = new String("l");

	/**
	 * One column whose display and field names are both a single space.
	 */
	private static String [][]  columns = {{" ", " "}};

	public UDGridList() {
		super(new OverviewGridModel(columns), null);

		GUISystem.initComponent(this);

		setBorder(GUISystem.UD_THIN_BORDER);

		OverviewCellRenderer rend = (OverviewCellRenderer) this.getDefaultRenderer(Object.class);
		rend.setFixedFont(true);

		super.setTableHeader(null);
	}

	public void clear() {
		((GridModel)getModel()).removeAll();
	}


	public void insert(Object o) {
		// Using the row count as the index lands on the model's append path.
		int row = ((GridModel)getModel()).getRowCount();
		super.setValueAt(o, row, 0);
	}

	public Object elementAt(int index) {
		return super.getValueAt(index, 0);
	}

	public int listSize() {
		return ((GridModel)getModel()).getRowCount();
	}

	public abstract void refresh(String param);

	public synchronized void scrollToVisible(Object newObject) {

		try {
			synchronized (lock) {
				this.insert(newObject);
				// The new row is last, at listSize()-1.
				Rectangle rec = super.getCellRect(this.listSize()-1, 0, false);
				scrollRectToVisible(rec);
			}
		} catch (Exception e) {
		}
	}

}
