/*
 * Holds a control, action and node triple and compares two of them field by field, where a null
 * action or node matches only null.
 */
package com.telrenix.device.model;

public class ControlAction {
	public ControlAction(){		
	}
	
	public ControlAction (String control, String action, String node) {
		this.control = control;
		this.action = action;
		this.node = node;
	}
	
	public boolean equals(ControlAction ca) {
		// control is read without a null check, so it must be set on this object before equals is
		// called.
		if (control.equals(ca.control) && (action == null ? ca.action == null : action.equals(ca.action))
				&& (node == null ? ca.node == null : node.equals(ca.node)))
			return true;

		return false;
	}

	public String control = null;
	public String action = null;
	public String node = null;
}
