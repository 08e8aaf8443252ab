/*
 * Keeps group membership per device: each device object maps to a set of node ids, and a separate
 * table maps node ids to role strings. Members arrive from XML link elements through
 * processElement, or through addDevice followed by addNode or addNodes. For a group that is not
 * the root, adding a member also sets that node's parentName on the proxy device, and the stored
 * id becomes the node's address.
 */
package com.telrenix.device.model;

import nanoxml.XMLElement;
import com.telrenix.common.Constants;
import com.telrenix.upnp.UDProxyDevice;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class UDGroup extends UDNode {
	/**
	 * The fields carry no initializers, so the tables that init builds while the UDNode
	 * constructor runs are not reset afterward.
	 */
	public Hashtable<Object, Set<String>> deviceNodes;
	/**
	 * Keyed by node id alone, so a role set under one device is also seen for the same id under
	 * any other device where it is a member.
	 */
	public Hashtable<String, String> groupNodeFlags;

	@Override
	public void init() {
		deviceNodes = new Hashtable<Object, Set<String>>();
		groupNodeFlags = new Hashtable<String, String>();
	}
	
	public UDGroup(XMLElement xml, Object dev) {
		super(xml, dev);
	}
	
	public UDGroup(String address, String name) {
		super(address, name);
	}

	public void removeNode(String id, Object device) {
		Set s = deviceNodes.get(device);
		
		if (s == null) {
			return;
		}
		
		if (isRootNode() == false) {
			UDNode node = ((UDProxyDevice)device).getNode(id);
			if (node != null) {
				node.parentName = null;
			}
		}
		
		s.remove(id);
	}
	
	public Set<String> addDevice (Object device) {
		Set<String> s = deviceNodes.get(device);
		if (s == null) {
			s = Collections.synchronizedSet(new HashSet<String>());
			deviceNodes.put(device, s);
		}
		return s;
	}
	public void removeDevice (Object dev) {
		
		deviceNodes.remove(dev);
	}

	/**
	 * Expects addDevice to have run for this device, since the set is used without a null check.
	 */
	public void addNode(String id, Object device) {
		
		Set<String> s = deviceNodes.get(device);
		if (isRootNode() == false) {
			UDNode node = ((UDProxyDevice)device).getNode(id);
			node.parentName = this.name;
		}		
		
		s.add(id);
	}


	
	public boolean hasNoDevices () {
		if (this.deviceNodes.size() == 0) {
			return true;
		}
		return false;
	}
	
	public boolean isMemberOf(String nodeId, Object device) {
		Set<String> s = deviceNodes.get(device);
		if (s == null) {
			return false;
		}
		return s.contains(nodeId);	
	}

	/**
	 * A flag of "3" on a member gives 3; a member with no flag, or a non-member, gives -1.
	 */
	public short getRole (String nodeId, Object device) {
		if (isMemberOf(nodeId, device)) {
			
			String flag = groupNodeFlags.get(nodeId);
			
			if (flag != null) {
				 return (short)Integer.parseInt(flag);
				
			}
		}
		return -1;
	}

	public boolean setRole (String nodeId, String role, Object device) {
		if (isMemberOf(nodeId, device)) {
			groupNodeFlags.put(nodeId, role);
			return true;
		}
		return false;
	}
	
	public boolean isNodeMaster (String nodeId, Object device) {
		short role = getRole(nodeId, device);
		
		if (role < 0) {
			return false;
		}
		// The parsed number is compared as a character code against the master link mode.
		char f = (char)role;
		if (f == Constants.UD_LINK_MODE_MASTER) {
			return true;
		}
		
		return false;
	}
	
	public void addNodes(Set<String> nodes, Object device) {
		Iterator<String> i = nodes.iterator();
		while (i.hasNext()) {
			Set<String> s = addDevice(device);
			String toAdd = i.next();
			if (isRootNode() == false) {
				UDNode node = ((UDProxyDevice)device).getNode(toAdd);
				node.parentName = this.name;
				toAdd = node.address;
			}
			s.add(toAdd);
		}
	}
	

	public Set<String> getMembers(Object device) {
		return deviceNodes.get(device);
	}
		
	
	@Override
	public synchronized void processElement (XMLElement child, Object device) {
		
		// Runs for every child, so even a non-link element registers the device with an empty set.
		Set<String> s = addDevice(device);
		if (child.getTagName().equals("link")) {
			String workingNode = child.getContents();

			if (isRootNode() == false) {
				UDNode node = ((UDProxyDevice)device).getNode(workingNode);
				node.parentName = this.name;
				workingNode = node.address;
			}
			
			s.add(workingNode);
			
			String type = child.getProperty("type");
			
			if (type != null) {
				groupNodeFlags.put(workingNode, type);
			}
		} 
	}
}
