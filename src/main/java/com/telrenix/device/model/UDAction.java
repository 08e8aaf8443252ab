/*
 * Builds an action from an XML element by reading its direct name, label, description and readOnly
 * children. Unknown tags are ignored, and missing ones leave the field null or false.
 */
package com.telrenix.device.model;

import nanoxml.XMLElement;

import java.util.Vector;

public class UDAction {
	public String name	   = null;
	public String desc	   = null;
	public String label	   = null;
	public boolean readOnly= false;
	
	
	/*****************************************************************
	 * create action from XML config
	 *****************************************************************/
	@SuppressWarnings("unchecked")
	public UDAction(XMLElement action) {
		Vector a = action.getChildren();
		// A short index limits the loop to 32767 children.
		for (short j = 0; j < a.size(); j++) {
			XMLElement e   = (XMLElement) a.elementAt(j);
			if (e.getTagName().equals("name")) {
				name   = e.getContents();
			} else if (e.getTagName().equals("label")) {
				label   = e.getContents();
			} else if (e.getTagName().equals("description")) {
				desc   = e.getContents();
			} else if (e.getTagName().equals("readOnly")) {
				// Only the exact text "true" sets readOnly, so "TRUE" or "1" leaves it false.
				readOnly= e.getContents().equals("true");
			} 
		}		
	}
}
