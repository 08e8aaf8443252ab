/*
 * Builds sorted snapshot lists of the first device's nodes and of the known groups, both ordered
 * by name through UDNode.compareTo.
 */
package com.telrenix.device.model;

import com.telrenix.upnp.UDControlPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class UDNodes {
	public static ArrayList<UDNode> getSortedNodes () {
		
		ArrayList<UDNode> ns = new ArrayList<UDNode>();
		
		// With no first device, an empty list is returned instead.
		if (UDControlPoint.firstDevice == null) {
			return ns;
		}
		
		Enumeration<UDNode> nodes=UDControlPoint.firstDevice.nodes.elements();
		while(nodes.hasMoreElements()) {
			ns.add (nodes.nextElement());
		}
		Collections.sort(ns);
		
		return ns;
	}
	
	public static ArrayList<UDGroup> getSortedGroups (boolean includeRoot) {
		ArrayList<UDGroup> gr = new ArrayList<UDGroup>();
		
		Enumeration<UDGroup> groups=UDControlPoint.groups.elements();
		while(groups.hasMoreElements()) {
			UDGroup group = groups.nextElement();
			// Root groups are dropped unless includeRoot is true.
			if (group.isRootNode() &&  includeRoot == false) {
				continue;
			}
			gr.add (group);
		}
		Collections.sort(gr);
		return gr;
	}
}
