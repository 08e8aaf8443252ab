package com.telrenix.device.model;

import nanoxml.XMLElement;
import com.telrenix.common.Constants;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class UDNode implements Comparable {
	public String address=null;

	public String uuid;

	public String type;

	// Derived from type.
	public String typeReadable;

	/**
	 * Bit 8 marks a root node and bit 0x10 marks the error state.
	 */
	private char flag='\0';
	
	/**
	 * The friendly name of the device.
	 */
	public String name=null;
	/**
	 * The name of the group this node belongs to.
	 */
	public String parentName=null;
	/**
	 * The keys for this hashmap are the control that the object is interested in.
	 * The values are the value of the action of those controls.
	 */
	private Hashtable<String, String> deviceVariables;

	public char getNodeFlag( ) {
		return flag;
	}
	
	public void setNodeFlag(char flag, Object dev) {		
		this.flag = flag;
	}
	
	public boolean isRootNode (){
		if ((this.flag & Constants.NODE_IS_ROOT) > 0)
				return true;
		return false;
	}
	
	public boolean isInError() {
		if ((this.flag & Constants.NODE_IS_IN_ERR) > 0)
				return true;
		return false;
	}

	public void setIsInError(boolean b) {
		if (b) {
			flag |= Constants.NODE_IS_IN_ERR;
		} else {
			flag &= ~Constants.NODE_IS_IN_ERR;
		}
	}
	
	
	public UDNode(String address, String name) {
		init();
		this.name = name;
		this.address = address;
		this.deviceVariables = new Hashtable<String, String>();
	}

	public void processElement (XMLElement child, Object hub) {}

	/**
	 * init() runs first so that subclass containers exist before processElement is called. Every
	 * child except "type" is passed to processElement, including name and address. Children are
	 * handled in document order.
	 */
	public UDNode (XMLElement node, Object dev) {
		init();
		this.deviceVariables = new Hashtable<String, String>();

		Vector children = node.getChildren();
		for (int j=0; j<children.size();j++) {
			XMLElement child = (XMLElement) children.elementAt(j);

			if (child.getTagName().equals("name")) {
				this.name = child.getContents();
			} else if (child.getTagName().equals("address")) {
				this.address = child.getContents();
			} else if (child.getTagName().equals("controller")) {
				this.setIsController(true);
			} else if (child.getTagName().equals("responder")) {
				this.setIsResponder(true);
			} else if (child.getTagName().equals("queryable")) {
				this.setIsQueryable(true);
			}

			if (child.getTagName().equals("type")) {
				setType(child.getContents());
			} else {
				this.processElement(child, dev);
			}
		}
	}

	public UDNode() {
		init();
		this.deviceVariables = new Hashtable<String, String>();
	}
	/**
	 * Get the value of an action
	 * @param control the control for which the action is needed.
	 * @return String representing the value. null if no such variable was found.
	 */
	public String getAction(String control) {
		return this.deviceVariables.get(control);
	}

	public Enumeration getControls() {
		return this.deviceVariables.keys();
	}

	@Override
	public String toString (){
		return this.name;
	}

	/**
	 * Updates the state of a control.
	 * @param control
	 * @param value
	 * @return
	 */
	public Object updateState(String control, String value) {
		// Removing first means put never finds an existing entry.
		String oldAction = this.deviceVariables.get(control);
		if (oldAction != null) {
			this.deviceVariables.remove(control);
		}

		if (value.equals(Constants.CONTROL_NOT_AVAILABLE)) value=Constants.CONTROL_NOT_AVAILABLE_STRING;
		return this.deviceVariables.put(control, value);
	}

	/**
	 * Parses up to four '.'-separated numbers into the type.
	 * 
	 * @param typeString
	 */
	public void setType(String typeString) {
		// Example: "2.42" gives chars 2 and 42 and typeReadable "02.2A". Tokens that are not
		// numbers become 0. Missing tokens stay '\0', and tokens after the fourth are ignored.
		// Values above 0xFFFF wrap when cast to char.
		StringTokenizer tk = new StringTokenizer(typeString, ".");
		int index=0;
		char [] tp = new char[4];
		while (tk.hasMoreTokens() && index < 4) {
			int val=0;
			try {
				val = Integer.parseInt(tk.nextToken());
			} catch (Exception e) {
				val=0;
			}
			tp[index++] = (char)val;
		}

		type = new String(tp);
		typeReadable = String.format("%02X.%02X", (int)tp[0], (int)tp[1]);
	}

	public void init() {
	}
	/**
	 * Orders nodes by name, which UDNodes uses for sorting. A non-UDNode compares as equal. A null
	 * name on either side throws.
	 */
	public int compareTo(Object o) {
		UDNode node=null;
		try {
			node = (UDNode)o;
		} catch (Exception e) {
			return 0;
		}
		
		return this.name.compareTo(node.name);
	}
	
	/**
	 * This overloads equals(Object) rather than overriding it. It matches the address only, and a
	 * null address never matches.
	 */
	public boolean equals (String s) {
		if (this.address == null) return false;
		return s.equals(this.address);
	}
		 
    private boolean controllerFlag = false;
    private boolean responderFlag = false;
    private boolean queryableFlag = false;
    
    
    public boolean isController () {
        return controllerFlag; 
    }
    
    public void setIsController (boolean v) {
        controllerFlag = v; 
    }
    
    public boolean isResponder () {
        return responderFlag; 
    }
    
    public void setIsResponder (boolean v) {
        responderFlag = v; 
    }
    
    public boolean isQueryable () {
        return queryableFlag; 
    }
    
    public void setIsQueryable (boolean v) {
        queryableFlag = v; 
    }
    
    public UDNodeDeviceProperties getDeviceProperties () {
        return nodeDeviceProperties; 
    }
    
    public void setDeviceProperties(UDNodeDeviceProperties v) {
        nodeDeviceProperties = v; 
    }

	private UDNodeDeviceProperties nodeDeviceProperties = null;
	
}
