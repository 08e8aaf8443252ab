package com.telrenix.device.model;

import nanoxml.XMLElement;
import com.telrenix.ui.widgets.UDWidget;

import java.util.Hashtable;
import java.util.Vector;

public class UDControl  {	
	private Vector<String> type = null;
	public Hashtable<String, UDAction> actions = null;
	private boolean isQueryable = false;	
	public boolean isGlobal=true;     // set to false for control specific to a grp or Node only
	public boolean isGUI   =true;     // set to false if the GUi associated with a control is a special widget
	public int widgetType;     // widget type for this control
	public String min 	  = null; // used to set range min value
	public String max 	  = null; // used to set range max value
	public String name	  = null; // internal device specifc name
	public String desc	  = null; // user display desc
	public String label	  = null; // user display label
	
	public boolean isReadOnly= false;
	public boolean isNumeric = false;
	public String  numericUnit= null; 
	
	/*****************************************************************
	 * Create a default control (not read from a config file)
	 *****************************************************************/
	public UDControl() {
		widgets = new Hashtable<Object, UDWidget>();
	}
	
	/*****************************************************************
	 * create control from XML config
	 *****************************************************************/
	@SuppressWarnings("unchecked")
	public UDControl(XMLElement c) {

		type = new Vector<String>();
		actions = new Hashtable<String, UDAction>();
		widgets = new Hashtable<Object, UDWidget>();
		Vector a = c.getChildren();
		for (short j = 0; j < a.size(); j++) {
			XMLElement e = (XMLElement) a.elementAt(j);
			if (e.getTagName().equals("name")) {
				name= e.getContents();
			} else if (e.getTagName().equals("label")) {
				label = e.getContents();
			} else if (e.getTagName().equals("description")) {
				desc = e.getContents();
			} else if (e.getTagName().equals("type")) {
				type.add(e.getContents());
			} else if (e.getTagName().equals("widgetType")) {
				widgetType = Integer.parseInt(e.getContents());
			} else if (e.getTagName().equals("isGUI")) {
				isGUI = e.getContents().equals("true");
			} else if (e.getTagName().equals("minVal")) {
				min = e.getContents();
			} else if (e.getTagName().equals("maxVal")) {
				max = e.getContents();
			} else if (e.getTagName().equals("queryAble")) {
				isQueryable = e.getContents().equals("true");
			} else if (e.getTagName().equals("isNumeric")) {
				isNumeric = e.getContents().equals("true");
			} else if (e.getTagName().equals("numericUnit")) {
				numericUnit = e.getContents();
			} else if (e.getTagName().equals("readOnly")) {				
				isReadOnly = e.getContents().equals("true");
			} else if (e.getTagName().equals("isGlobal")) {				
				isGlobal = e.getContents().equals("true");
			} else if (e.getTagName().equals("actions")) {
				addActions(e);			
			} 
		}	
		
		// label falls back to name. desc falls back to label when absent or equal to name.
		// Example: name "DON", label "On" and description "DON" give desc "On".
		if (label == null) {
			label = name;
		}		
		
		if (desc != null) {
			if (desc.equals(name)) {
				desc = label;
			}
		} else {
			desc = label;
		}
	
	}

	/**
	 * Actions are keyed by name, so a later action with the same name replaces an earlier one.
	 */
	private boolean addActions(XMLElement e) {
		Vector as = e.getChildren();
		for (int i = 0; i < as.size(); i++) {
			UDAction a = new UDAction((XMLElement)as.elementAt(i));
			actions.put(a.name, a);								
		}
		return true;
	}
	
	private Hashtable<Object, UDWidget> widgets =null;
	private UDWidget firstWidget = null;
	public UDWidget getWidget(Object view) {
		// A null view returns null before the lookup, because Hashtable.get throws on a null key.
		if (view == null || widgets.size() == 0) return null;
		return widgets.get(view);
	}
	
	public void addWidget(Object view, UDWidget widget) {
		// firstWidget is set only while the map is empty. Replacing the widget for an existing
		// view later does not change it.
		if (widgets.size() == 0) firstWidget = widget;
		widgets.put(view, widget);
	}
	
	public UDWidget getFirstWidget() {
		return firstWidget;
	}
}
