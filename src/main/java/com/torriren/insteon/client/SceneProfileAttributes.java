/*
 * Fetches a scene's per-node on-level and ramp-rate settings from a device and indexes them by
 * node. getSceneAttributes asks the device only when UDControlPoint.groups knows the scene id. It
 * sends a "G_SP" request and parses the XML reply, unwrapping a SOAP envelope two levels down
 * before reading its SP children.
 */
package com.torriren.insteon.client;

import nanoxml.XMLElement;
import com.telrenix.device.model.UDGroup;
import com.telrenix.upnp.UDControlPoint;
import com.telrenix.upnp.UDProxyDevice;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SceneProfileAttributes {
	public String node=null;	
	public String onLevel=null;
	public String rampRate=null;
	
	public String scene=null;
	public String controllerNode=null;
	
	static public Hashtable<String, SceneProfileAttributes> getSceneAttributes(UDProxyDevice device, String scene_id, String node) {
		UDGroup group = UDControlPoint.groups.get(scene_id);
		Hashtable<String, SceneProfileAttributes> atts = new Hashtable<String, SceneProfileAttributes>();
		if (group != null ) {
			// When the requested node is the scene itself, "none" is sent as the controller, and
			// the same value is stored in controllerNode.
			Object res = device.sendDeviceSpecific("G_SP", scene_id.equals(node)?"none":node, scene_id, (char)0, null);
			if (res==null) return atts;
			StringReader reader = new StringReader ((String)res);
			XMLElement xsp = new XMLElement();
			try {
				xsp.parseFromReader(reader);	
				if (xsp.getTagName().equals("s:Envelope")) {
					xsp = (XMLElement)xsp.getChildren().elementAt(0);
					xsp = (XMLElement)xsp.getChildren().elementAt(0);
				}
				Vector children = xsp.getChildren();							
				for (Enumeration e = children.elements(); e.hasMoreElements() ;) {
					XMLElement child = (XMLElement)e.nextElement();
					if (child.getTagName().equals("SP")) {
						SceneProfileAttributes sp = new SceneProfileAttributes();
						Vector vsp = child.getChildren();	
						for (Enumeration c = vsp.elements(); c.hasMoreElements() ;) {
							XMLElement vx = (XMLElement)c.nextElement();
							if (vx.getTagName().equals("node"))
								sp.node = vx.getContents();
							else
							if (vx.getTagName().equals("OL"))
								sp.onLevel = vx.getContents();
							else
							if (vx.getTagName().equals("RR"))
								sp.rampRate = vx.getContents();
						}
						sp.scene = scene_id;
						sp.controllerNode = scene_id.equals(node)?"none":node;
						// Entries are keyed by node, so a repeated node keeps only its last SP. An
						// SP without a node child gives a null key, which Hashtable rejects; the
						// catch then returns the entries gathered so far.
						atts.put(sp.node, sp);
					}
				}
				return atts;
			} catch(Exception e) {
				return atts;
			}
		}
		return atts;
	}
}
