/*
 * Console client that finds a controller or connects to it at a given url, logs in, prints the
 * nodes and scenes, can run one command, and prints each event callback it overrides. main calls
 * start, polls getDevice until a device appears, and authenticates before it reads the node model
 * from UDNodes. run maps a command word to one inherited control call and returns that call's
 * success flag. Each early exit calls stop, and so does the normal end after a short wait.
 */
package com.torriren.isy.jsdk.insteon.example;

import nanoxml.XMLElement;
import com.telrenix.device.model.UDControl;
import com.telrenix.device.model.UDGroup;
import com.telrenix.device.model.UDNode;
import com.telrenix.device.model.UDNodes;
import com.telrenix.upnp.UDProxyDevice;
import com.torriren.insteon.client.InsteonNLS;
import com.torriren.insteon.client.InsteonOps;
import com.torriren.isy.jsdk.insteon.ISYInsteonClient;

/**
 * Console example: java -cp "target/classes:target/lib/*" com.torriren.isy.jsdk.insteon.example.Example
 * udn url user password [command [address]], where url "-" finds the controller on the LAN and
 * command is on, off, fast-on, fast-off, dim, brighten, level N, scene-on, scene-off or query.
 */
public class Example extends ISYInsteonClient {

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.out.println("usage: Example udn url|- user password [command [address]]");
			return;
		}
		Example client = new Example();
		// With url "-" the no-argument start is used and the udn argument goes unused; otherwise
		// start gets both udn and url.
		if (args[1].equals("-")) {
			client.start();
		} else {
			client.start(args[0], args[1]);
		}
		// Polls getDevice at most 100 times, 100 ms apart, so it gives up after roughly ten
		// seconds.
		for (int i = 0; i < 100 && client.getDevice() == null; i++) {
			Thread.sleep(100);
		}
		if (client.getDevice() == null) {
			System.out.println("no controller found");
			client.stop();
			return;
		}
		// Authentication comes before the node listing, and a refusal ends the run after stop.
		if (!client.authenticate(args[2], args[3])) {
			System.out.println("login refused");
			client.stop();
			return;
		}
		System.out.println("network: " + client.getDevice().getNetworkName());
		for (UDNode node : UDNodes.getSortedNodes()) {
			System.out.println("node  " + node.address + "  " + node.name + "  "
					+ InsteonNLS.getDeviceDescription(node.type) + (InsteonOps.isLightDevice(node) ? "  light" : ""));
		}
		for (UDGroup group : UDNodes.getSortedGroups(false)) {
			System.out.println("scene " + group.address + "  " + group.name + "  members " + group.getMembers(client.getDevice()));
		}
		if (args.length > 4) {
			// With six or more arguments the address is always the last one, and with seven the
			// sixth becomes the value. For example, "level 50 addr" uses addr as the address and
			// 50 as the value, while "on addr" has no value. So level needs all seven arguments.
			String address = args.length > 5 ? args[args.length - 1] : null;
			System.out.println(args[4] + ": " + client.run(args[4], address, args.length > 6 ? args[5] : null));
		}
		// Sleeps three seconds before stop, which leaves time for callbacks such as onModelChanged
		// to print what the command caused.
		Thread.sleep(3000);
		client.stop();
	}

	/**
	 * An unknown command word returns false before any control call is made.
	 */
	private boolean run(String command, String address, String value) {
		if (command.equals("on")) return turnDeviceOn(address);
		if (command.equals("off")) return turnDeviceOff(address);
		if (command.equals("fast-on")) return turnDeviceFastOn(address);
		if (command.equals("fast-off")) return turnDeviceFastOff(address);
		if (command.equals("dim")) return dimDevice(address);
		if (command.equals("brighten")) return brightenDevice(address);
		// The value is parsed as a decimal int, and a non-number throws NumberFormatException out
		// of main.
		if (command.equals("level")) return setDeviceOnLevel(address, Integer.parseInt(value));
		if (command.equals("scene-on")) return turnSceneOn(address);
		if (command.equals("scene-off")) return turnSceneOff(address);
		if (command.equals("query")) return queryNode(address);
		return false;
	}

	public void onNewDeviceAnnounced(UDProxyDevice device) {
		System.out.println("announced " + device.uuid + " " + device.getFriendlyName() + " (" + device.getProductDescription() + ")");
	}

	/**
	 * control and node may be null here, so they print as "?" and "-" in their place.
	 */
	public void onModelChanged(UDControl control, Object value, UDNode node) {
		System.out.println("changed " + (node == null ? "-" : node.name) + " " + (control == null ? "?" : control.label) + " = " + value);
	}

	public void onNodeDiscoveryStopped() { System.out.println("linking stopped"); }
	public void onDiscoveringNodes() { System.out.println("linking"); }
	public void onNewNode(UDNode node) { System.out.println("new node " + node.address + " " + node.name); }
	public void onNewGroup(UDGroup group) { System.out.println("new scene " + group.address + " " + group.name); }
	public void onDeviceOnLine() { System.out.println("online"); }
	public void onDeviceOffLine() { System.out.println("offline"); }
	public void onNodeError(UDNode node) { System.out.println("node error " + node); }
	public void onNodeMovedAsMaster(UDNode node, UDGroup group) { System.out.println(node + " controls " + group); }
	public void onNodeMovedAsSlave(UDNode node, UDGroup group) { System.out.println(node + " responds in " + group); }
	public void onNodeRemoved(String address) { System.out.println("node removed " + address); }
	public void onNodeRemovedFromGroup(UDNode node, UDGroup group) { System.out.println(node + " left " + group); }
	/**
	 * type is printed as its numeric char code, not as a character.
	 */
	public void onNodeToGroupRoleChanged(UDNode node, UDGroup group, char type) { System.out.println(node + " role in " + group + " " + (int) type); }
	public void onNodeRenamed(UDNode node) { System.out.println("node renamed " + node.name); }
	public void onGroupRenamed(UDGroup group) { System.out.println("scene renamed " + group.name); }
	public void onNetworkRenamed(String name) { System.out.println("network renamed " + name); }
	public void onGroupRemoved(String address) { System.out.println("scene removed " + address); }
	public void onInternetAccessEnabled(String url) { System.out.println("internet access " + url); }
	public void onInternetAccessDisabled() { System.out.println("internet access off"); }
	public void onSystemStatus(boolean busy) { System.out.println(busy ? "busy" : "ready"); }
	/**
	 * These four handlers print only their text arguments and ignore the XMLElement.
	 */
	public void onTriggerStatus(String info, XMLElement ei) { System.out.println("program " + info); }
	public void onProgress(String message, XMLElement ei) { System.out.println("progress " + message); }
	public void onDeviceSpecific(String action, String node, XMLElement ei) { System.out.println("device specific " + action + " " + node); }
	public void onSystemConfigChanged(String info, XMLElement ei) { System.out.println("configuration changed " + info); }
}
