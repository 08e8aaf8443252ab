/*
 * Read-only grid model whose columns come from pairs of display name and field name.
 */
package com.telrenix.common.grid;

import java.util.Hashtable;
import java.util.Vector;

public class OverviewGridModel extends GridModel {
	private static final long serialVersionUID = -6409491069928932581L;
	
	@Override
	public void makeColumns(final String[][] columns) {
		columnNames = new Vector<String>();
		columnFieldNames = new Vector<String>();
		columnMap = new Hashtable<String,Integer>();
		// Column i gets the pair at columns[i]; a repeated field name maps to its last index, and
		// a pair with fewer than two entries throws.
		for (short i = 0; i < columns.length; i++) {
			columnNames.add(columns[i][0]);
			columnFieldNames.add(columns[i][1]);
			columnMap.put(columns[i][1], new Integer(i));
		}
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	public OverviewGridModel(String[][] columns) {
		super(columns);			
	}
	
	public OverviewGridModel(String[][] columns, Vector<Vector<Object>> data) {
		super(columns, data);			
	}
}
