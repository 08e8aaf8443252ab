/*
 * Abstract Swing table model that keeps rows as vectors of cell values; subclasses fill the column
 * name, field name and field-to-index tables in makeColumns. Writes past the last row grow the
 * data, and row changes fire table events so attached views repaint.
 */
package com.telrenix.common.grid;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public abstract class GridModel extends AbstractTableModel {
	protected Vector<String> columnNames = null;
	protected Vector<String> columnFieldNames = null;
	protected Hashtable<String, Integer> columnMap = null;
	protected Vector<Vector<Object>> data = null;
	
	public abstract void makeColumns(final String[][] columns) ;
	public abstract boolean isCellEditable(int row, int col);

	public GridModel(String[][] columns) {
		// Called from the constructor, so a subclass's makeColumns runs before that subclass's own
		// field initializers.
		makeColumns(columns);
		data = new Vector<Vector<Object>>();
	}

	public GridModel(String[][] columns, Vector<Vector<Object>> data) {
		makeColumns(columns);
		this.data = data;
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public int getRowCount() {
		if (data==null) {
			return 0;
		}
		return data.size();
	}
	
	/**
	 * Fires no table event, so views are not told about the new rows.
	 */
	public void setData(Vector<Vector<Object>> data) {
		this.data = data;		
	}
	
	public Vector<Vector<Object>> getData () {
		return this.data;
	}

	public String getColumnName(int col) {
		return columnNames.elementAt(col);
	}

	public String getColumnFieldName(int col) {
		return columnFieldNames.elementAt(col);
	}
	
	public int getIndexForFieldName(final String name) {
		Integer i = columnMap.get(name);
		if (i == null) {
			return -1;
		}
		return i;
	}

	public Vector<String> getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(Vector<String> columnNames) {
		this.columnNames = columnNames;
	}	

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for a bad row or column, which
	 * becomes null here.
	 */
	public Object getValueAt(int row, int col) {
		try {
			
			return data.elementAt(row).elementAt(col);
		
		} catch (ArrayIndexOutOfBoundsException e) {}
		
		return null;
	}

	/**
	 * The type comes from row 0; an empty grid, or a null in row 0, reports Object.
	 */
	public Class<?> getColumnClass(int c) {
		Object o = getValueAt(0, c);
		if (o == null) {
			return Object.class;
		}
		return o.getClass();
	}

	public synchronized void setValueAt(Object value, int rowIndex, int colIndex) {
		Vector<Object> row = null;
		// A missing row is appended only when rowIndex equals the row count: with 3 rows, index 3
		// adds a fourth row of " " cells, while index 5 makes insertElementAt throw.
		try {
			row = data.elementAt(rowIndex);
		} catch (ArrayIndexOutOfBoundsException e) {
			row = new Vector<Object>();
			for (int i = 0; i < getColumnCount(); i++) {
				row.insertElementAt(" ", i);
			}
			data.insertElementAt(row, rowIndex);
			super.fireTableRowsInserted(rowIndex, rowIndex);
		}
		row.setElementAt(value, colIndex);
		super.fireTableCellUpdated(rowIndex, colIndex);
	}
	
	public void removeRow (int row) {
		if (row >= getRowCount()) {
			return;
		}
		
		try {
			data.remove(row);
			super.fireTableRowsDeleted(row,row);
		} catch (ArrayIndexOutOfBoundsException e) {}
	}
	
	public void removeAll () {
		// Taken before clearing so the delete event covers the old range, for example rows 0 to 4
		// of five; an empty grid fires nothing.
		int last_row = getRowCount()-1;
		if (last_row < 0) {
			return;
		}
		data.removeAllElements();
		super.fireTableRowsDeleted(0,last_row);
	}
	
}
