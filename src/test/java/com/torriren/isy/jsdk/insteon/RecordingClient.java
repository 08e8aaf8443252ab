/*
 * An ISYInsteonClient whose callbacks each append one text line to seen, such as a change line or
 * an error code, so tests can wait for events that arrive on other threads. expect waits for a
 * matching line and consumes it, while got only looks. connect starts the client, waits for the
 * announcement and logs in, in that order.
 */
package com.torriren.isy.jsdk.insteon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import nanoxml.XMLElement;
import com.telrenix.device.model.UDControl;
import com.telrenix.device.model.UDGroup;
import com.telrenix.device.model.UDNode;
import com.telrenix.upnp.UDProxyDevice;

/**
 * Writes each callback as one line, such as "changed ST 255 14 A2 3C 1", for the tests to wait on.
 */
public class RecordingClient extends ISYInsteonClient {
	/**
	 * A Vector, so callback threads can add lines while a test reads them; iteration still locks
	 * it explicitly.
	 */
	public final Vector<String> seen = new Vector<String>();

	public RecordingClient() {
		// Errors become lines of the form error plus the code.
		addUDErrorListener((code, message, object) -> { seen.add("error " + code); return true; });
	}

	public void connect(StandIn standIn) throws Exception {
		start(StandIn.UDN, standIn.url());
		expect("announced " + StandIn.UDN);
		assertTrue(authenticate("admin", "admin"));
	}

	/**
	 * Polls every 20 ms for up to 10 s for the first line starting with prefix, then removes and
	 * returns it, so each recorded line satisfies at most one expect. On timeout the test fails,
	 * listing what was seen.
	 */
	public String expect(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			synchronized (seen) {
				for (String s : seen) {
					if (s.startsWith(prefix)) {
						// Removing inside the for-each works only because the method returns at
						// once, before the iterator is used again.
						seen.remove(s);
						return s;
					}
				}
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		// fail is generic in its return type, which lets it stand as the String result.
		return fail("no \"" + prefix + "\" in " + seen);
	}

	public boolean got(String prefix) {
		synchronized (seen) {
			for (String s : seen) if (s.startsWith(prefix)) return true;
		}
		return false;
	}

	public void onNewDeviceAnnounced(UDProxyDevice device) { seen.add("announced " + device.uuid); }
	public void onModelChanged(UDControl control, Object value, UDNode node) {
		// A null control prints as ? and a null node drops the address, so these lines are still
		// formed.
		seen.add("changed " + (control == null ? "?" : control.name) + " " + value + (node == null ? "" : " " + node.address));
	}
	public void onNodeDiscoveryStopped() { seen.add("discovery stopped"); }
	public void onDiscoveringNodes() { seen.add("discovering"); }
	public void onNewNode(UDNode node) { seen.add("new node " + node.address + " " + node.name); }
	public void onNewGroup(UDGroup group) { seen.add("new group " + group.address + " " + group.name); }
	public void onDeviceOnLine() { seen.add("online"); }
	public void onDeviceOffLine() { seen.add("offline"); }
	public void onNodeError(UDNode node) { seen.add("node error " + node.address); }
	public void onNodeMovedAsMaster(UDNode node, UDGroup group) { seen.add("master " + node.address + " in " + group.address); }
	public void onNodeMovedAsSlave(UDNode node, UDGroup group) { seen.add("slave " + node.address + " in " + group.address); }
	public void onNodeRemoved(String address) { seen.add("node removed " + address); }
	public void onNodeRemovedFromGroup(UDNode node, UDGroup group) { seen.add("left " + node.address + " from " + group.address); }
	public void onNodeToGroupRoleChanged(UDNode node, UDGroup group, char type) { seen.add("role " + node.address + " " + (int) type); }
	public void onNodeRenamed(UDNode node) { seen.add("node renamed " + node.address + " " + node.name); }
	public void onGroupRenamed(UDGroup group) { seen.add("group renamed " + group.address + " " + group.name); }
	public void onNetworkRenamed(String name) { seen.add("network renamed " + name); }
	public void onGroupRemoved(String address) { seen.add("group removed " + address); }
	public void onInternetAccessEnabled(String url) { seen.add("internet " + url); }
	public void onInternetAccessDisabled() { seen.add("internet off"); }
	public void onSystemStatus(boolean busy) { seen.add("busy " + busy); }
	public void onTriggerStatus(String info, XMLElement ei) { seen.add("trigger " + info); }
	public void onProgress(String message, XMLElement ei) { seen.add("progress " + message); }
	public void onDeviceSpecific(String action, String node, XMLElement ei) { seen.add("specific " + action); }
	public void onSystemConfigChanged(String info, XMLElement ei) { seen.add("config " + info); }
}
