/*
 * Drives ISYInsteonClient end to end against a StandIn controller process: discovery by UDN and by
 * LAN type, login and loading the network, device and scene commands, event subscriptions and
 * error reporting. Each test waits on the lines RecordingClient writes for callbacks and on the
 * lines the StandIn prints for the requests it gets. Tests that need a logged-in client use the
 * connect helper from StandInTestBase.
 */
package com.torriren.isy.jsdk.insteon;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.telrenix.device.model.UDGroup;
import com.telrenix.device.model.UDNode;
import com.telrenix.device.model.UDNodes;
import com.telrenix.resources.errormessages.Errors;

public class ISYInsteonClientTest extends StandInTestBase {
	static final String DIMMER = "14 A2 3C 1", SWITCH = "14 A2 3D 1", BUTTON = "14 A2 3E 3", SENSOR = "14 A2 3F 1", SCENE = "1001";
	@Test
	public void connectsOnlyToTheControllerWithTheGivenUdn() throws Exception {
		standIn = new StandIn();
		client = new RecordingClient();
		// A UDN other than StandIn.UDN must be refused with error 10000 and never announced, even
		// though the URL points at a live controller.
		client.start("uuid:00:00:00:00:00:01", standIn.url());
		client.expect("error 10000");
		assertNull(client.getDevice());
		assertFalse(client.got("announced"));
		client.stop();

		client = new RecordingClient();
		client.start(StandIn.UDN, standIn.url());
		client.expect("announced " + StandIn.UDN);
		client.expect("online");
		assertEquals("Stand-in Controller", client.getDevice().getFriendlyName());
		assertEquals("ISY 99i Pro", client.getDevice().getProductDescription());
	}

	@Test
	public void logsInAndLoadsTheNetwork() throws Exception {
		standIn = new StandIn();
		client = new RecordingClient();
		client.start(StandIn.UDN, standIn.url());
		client.expect("announced");
		assertFalse(client.authenticate("admin", "wrong"));
		assertTrue(client.authenticate("admin", "admin"));
		assertEquals("Kitchen Dimmer", client.getNodes().get(DIMMER).name);
		assertEquals(5, client.getNodes().size());
		assertEquals("Evening", client.getGroups().get(SCENE).name);
		assertEquals("Status", client.getControls().get("ST").label);
		// After login, the client is expected to subscribe to events without being asked; the
		// StandIn prints a SUBSCRIBE line when that happens.
		assertTrue(standIn.saw("SUBSCRIBE", 5000));
	}

	@Test
	public void browsesScenesNodesAndValues() throws Exception {
		connect();
		UDGroup scene = client.getGroups().get(SCENE);
		assertTrue(scene.getMembers(client.getDevice()).containsAll(java.util.List.of(BUTTON, DIMMER, SWITCH)));
		assertTrue(scene.isNodeMaster(BUTTON, client.getDevice()));
		assertEquals(32, scene.getRole(DIMMER, client.getDevice()));
		ArrayList<String> names = new ArrayList<String>();
		for (UDNode n : UDNodes.getSortedNodes()) names.add(n.name);
		// getSortedNodes orders the nodes by name, as the expected alphabetical list shows.
		assertEquals(java.util.List.of("Garage Sensor", "Keypad Button C", "Keypad Load", "Kitchen Dimmer", "Porch Switch"), names);
		UDNode dimmer = client.getNodes().get(DIMMER);
		// No status is known until the first change event arrives for the node.
		assertNull(client.getCurrValue(dimmer, "ST"));
		client.turnDeviceFastOn(DIMMER);
		client.expect("changed ST 255 " + DIMMER);
		assertEquals("255", client.getCurrValue(dimmer, "ST"));
	}

	@Test
	public void controlsDevices() throws Exception {
		connect();
		assertTrue(client.turnDeviceOn(DIMMER));
		client.expect("changed ST 255 " + DIMMER);
		assertTrue(client.dimDevice(DIMMER));
		client.expect("changed ST 223 " + DIMMER);
		assertTrue(client.setDeviceOnLevel(DIMMER, 50));
		// An on level of 50 percent arrives as 127, that is 50 * 255 / 100 = 127.5 cut down to a
		// whole number.
		client.expect("changed OL 127 " + DIMMER);
		assertTrue(client.setDeviceRampRate(DIMMER, 20));
		client.expect("changed RR 20 " + DIMMER);
		assertTrue(client.turnDeviceOff(SWITCH));
		client.expect("changed ST 0 " + SWITCH);
		assertFalse(client.dimDevice(SENSOR));
		assertFalse(client.setDeviceOnLevel(SENSOR, 50));
		Thread.sleep(300);
		// The sensor commands fail without sending any request: after the pause, the StandIn has
		// logged no UDIService line naming the sensor.
		assertTrue(standIn.lines.stream().noneMatch(l -> l.startsWith("UDIService") && l.contains(SENSOR)));
	}

	@Test
	public void controlsScenes() throws Exception {
		connect();
		assertTrue(client.turnSceneOn(SCENE));
		// expect removes the line it matches, so each member must report its own change, and the
		// members may arrive in any order.
		for (String member : new String[] { BUTTON, DIMMER, SWITCH }) client.expect("changed ST 255 " + member);
		assertTrue(client.turnSceneOff(SCENE));
		for (String member : new String[] { BUTTON, DIMMER, SWITCH }) client.expect("changed ST 0 " + member);
	}

	@Test
	public void receivesEventsOnALanCallback() throws Exception {
		connect();
		client.getDevice().subscribeToEvents(false);
		assertTrue(standIn.saw("SUBSCRIBE uuid:2 <http://", 5000));
		assertTrue(client.turnDeviceOn(SWITCH));
		client.expect("changed ST 255 " + SWITCH);
		assertTrue(client.turnDeviceOff(SWITCH));
		client.expect("changed ST 0 " + SWITCH);
		String callback = standIn.lines.stream().filter(l -> l.startsWith("SUBSCRIBE uuid:2")).findFirst().get();
		// Takes the callback port from the URL in the SUBSCRIBE line, which is the digits before
		// /eventing.
		int port = Integer.parseInt(callback.replaceAll(".*:(\\d+)/eventing.*", "$1"));
		client.getDevice().unsubscribeFromEvents();
		Thread.sleep(200);
		// Binding that port succeeds only if unsubscribing closed the client's callback listener;
		// otherwise this throws and the test fails.
		new ServerSocket(port, 50, InetAddress.getLocalHost()).close();
	}

	@Test
	public void stopUnsubscribesAndGoesOffline() throws Exception {
		connect();
		assertTrue(client.getDevice().isCommunicatable());
		com.telrenix.upnp.UDProxyDevice device = client.getDevice();
		client.stop();
		client = null;
		assertFalse(device.isOnline);
		assertFalse(device.isCommunicatable());
		assertTrue(standIn.saw("UNSUBSCRIBE uuid:1", 5000));
	}

	@Test
	public void repeatedErrorsReachTheListenerOnce() throws Exception {
		connect();
		assertFalse(client.changeNodeState("DON", null, "99 99 99 1"));
		assertFalse(client.changeNodeState("DON", null, "99 99 99 1"));
		client.expect("error 501");
		// The repeated identical failure must not reach the listener a second time; resetStatus
		// then lets the same error through again.
		assertFalse(client.got("error 501"));
		Errors.resetStatus();
		assertFalse(client.changeNodeState("DON", null, "99 99 99 1"));
		client.expect("error 501");
	}

	@Test
	public void findsTheControllerOnTheLanByType() throws Exception {
		String[] otherHost = { "ip", "netns", "exec", "sdk-dev" };
		// ip netns exec runs the StandIn in another network namespace, so it must be found by
		// SSDP. When it announces a different device type, it is fetched but never announced.
		standIn = new StandIn("StandInController", 0, otherHost, "--lan", "--type", "urn:udi-com:device:X_UPB_Device:1");
		client = new RecordingClient();
		client.start();
		assertTrue(standIn.saw("GET /desc", 5000));
		Thread.sleep(500);
		assertFalse(client.got("announced"));
		client.stop();
		standIn.close();

		standIn = new StandIn("StandInController", 0, otherHost, "--lan");
		client = new RecordingClient();
		client.start();
		client.expect("announced " + StandIn.UDN);
		assertTrue(client.authenticate("admin", "admin"));
		assertTrue(client.turnDeviceOn(SWITCH));
		client.expect("changed ST 255 " + SWITCH);
	}
}
