/*
 * Swing list kept in a DefaultListModel that subclasses fill through refresh; the helpers cast the
 * model to DefaultListModel, so they need the one the two-argument constructor installs.
 * selectIndex and selectElement also notify each registered selection listener directly.
 */
package com.telrenix.common.list;

import com.telrenix.common.ui.GUISystem;

import java.awt.Rectangle;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * refresh() is the only method that needs to be implemented
 *
 */
public abstract class UDList extends JList {
	public boolean isRefreshed = false;
	/**
	 * Shared by every instance, so appends through scrollToVisible are serialized across all
	 * lists, not just per list.
	 */
	public static String lock = new String("l");
	
	
	public UDList(ListCellRenderer udlc, ListSelectionListener sl) {
		super(new DefaultListModel());
		super.setCellRenderer(udlc);
		GUISystem.initComponent(this);
		super.setBorder(GUISystem.UD_THIN_BORDER);
		this.addListSelectionListener(sl);
	}
	
	public UDList() {
	}

	/**
	 * Initialize the list elements
	 */
	public abstract void refresh(String input);

	public void clear() {
		((DefaultListModel)getModel()).removeAllElements();
	}
	
	public void insert(Object o) {
		((DefaultListModel)getModel()).addElement(o);
	}
	
	public void remove(Object o) {
		((DefaultListModel)getModel()).removeElement(o);
	}
	
	public Object elementAt(int index) {
		return ((DefaultListModel)getModel()).elementAt(index);
	}
	
	public int listSize() {
		return ((DefaultListModel)getModel()).size();
	}
	
	public Object contains(Object o) {
		DefaultListModel model = (DefaultListModel) getModel();

		for(int i=0;i<model.size();i++) {
			if(model.get(i).equals(o)) {
				return model.get(i);
			}
		}
		return null;
	}

	public int getIndexForElement(Object o) {
		DefaultListModel model = (DefaultListModel) getModel();

		for(int i=0;i<model.size();i++) {
			if(model.get(i).equals(o)) {
				return i;
			}
		}
		return -1;
	}

	public void selectIndex(int index) {
		// Out-of-range indexes, including the -1 that getIndexForElement gives for an absent
		// element, make the call do nothing.
		if(index<0 || index>getModel().getSize()-1) return;
		super.setSelectedIndex(index);
		
		// Listeners get a fixed 0..0 range, so the event does not say which row was chosen.
		ListSelectionEvent e = new ListSelectionEvent(this,0,0,false);
		for (ListSelectionListener l : super.getListSelectionListeners()) {
			l.valueChanged(e);
		}
		this.requestFocus();
	}
	
	
	public void selectElement(Object o) {
		selectIndex(getIndexForElement(o));
	}

	public synchronized void scrollToVisible(Object newObject) {
		try {
			synchronized(lock) {
				insert(newObject);
				// The new element is the last row, so its bounds are what gets scrolled into view;
				// any exception here is swallowed.
				Rectangle rec = getCellBounds(listSize()-1,listSize());
				scrollRectToVisible(rec);
			}
		} catch(Exception e) {

		}
	}

}
