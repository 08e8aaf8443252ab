package com.torriren.isy.jsdk.insteon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.telrenix.datetime.DateTime;
import com.telrenix.device.model.UDGroup;
import com.telrenix.device.model.UDNode;
import com.telrenix.notifications.SystemOptions;
import com.torriren.insteon.client.SceneProfileAttributes;

public class ManagementTest extends StandInTestBase {
	static final String DIMMER = "14 A2 3C 1", SWITCH = "14 A2 3D 1", BUTTON = "14 A2 3E 3", SCENE = "1001";
	@BeforeEach
	public void setUp() throws Exception {
		connect();
	}

	@Test
	public void managesNodesAndScenes() throws Exception {
		assertTrue(client.addNode("14 A2 50 1", "Den Lamp", "1.32.65.0", '\u0000'));
		client.expect("new node 14 A2 50 1 Den Lamp");
		assertTrue(client.renameNode("14 A2 50 1", "Study Lamp"));
		client.expect("node renamed 14 A2 50 1 Study Lamp");
		assertEquals("Study Lamp", client.getNodes().get("14 A2 50 1").name);

		assertTrue(client.addNewScene("Morning"));
		assertTrue(client.expect("new group ").endsWith(" Morning"));
		assertTrue(client.addGroup("2002", "Night"));
		client.expect("new group 2002 Night");
		UDGroup night = client.getGroups().get("2002");
		UDNode lamp = client.getNodes().get("14 A2 50 1");
		assertTrue(client.moveNodeToSceneAsMaster(lamp, night));
		client.expect("master 14 A2 50 1 in 2002");
		assertTrue(client.moveNodeToSceneAsSlave(client.getNodes().get(SWITCH), night));
		client.expect("slave " + SWITCH + " in 2002");
		assertTrue(night.isNodeMaster("14 A2 50 1", client.getDevice()));
		assertEquals(32, night.getRole(SWITCH, client.getDevice()));
		assertTrue(client.removeFromGroup(SWITCH, "2002"));
		client.expect("left " + SWITCH + " from 2002");
		assertFalse(night.isMemberOf(SWITCH, client.getDevice()));
		assertTrue(client.renameGroup("2002", "Late Night"));
		client.expect("group renamed 2002 Late Night");
		assertTrue(client.removeGroup("2002"));
		client.expect("group removed 2002");
		assertNull(client.getGroups().get("2002"));

		assertTrue(client.removeNode("14 A2 50 1"));
		client.expect("node removed 14 A2 50 1");
		assertNull(client.getNodes().get("14 A2 50 1"));
		assertTrue(client.renameNetwork("Home"));
		client.expect("network renamed Home");

		assertTrue(client.queryGroup(SCENE));
		client.expect("busy true");
		client.expect("changed ST 0 " + BUTTON);
		client.expect("busy false");
		assertTrue(standIn.saw("QueryAll <id>1001</id><flag>4</flag>", 5000));
	}

	@Test
	public void linksDevices() throws Exception {
		assertTrue(client.setMasterLinkingMode());
		assertTrue(client.setSlaveLinkingMode());
		assertTrue(standIn.saw("SetDeviceLinkMode <flag>16</flag>", 5000) && standIn.saw("SetDeviceLinkMode <flag>32</flag>", 5000));
		assertTrue(client.startLinking());
		client.expect("discovering");
		assertTrue(client.isLinking());
		client.expect("new node 14 B0 01 1");
		assertTrue(client.stopLinking());
		client.expect("discovery stopped");
		assertFalse(client.isLinking());
	}

	@Test
	public void keepsSystemSettings() throws Exception {
		assertEquals(0, client.getSystemStatus().getStatus());
		DateTime set = new DateTime(2027, 3, 1, 10, 30, 0, DateTime.MILITARY_TIME_FORMAT, -18000, true);
		set.latitude = 45.5;
		assertTrue(client.saveSystemDateTime(set));
		client.expect("config 1");
		DateTime read = client.getSystemDateTime();
		assertEquals(2027, read.year);
		assertEquals(3, read.month);
		assertEquals(10, read.hour);
		assertEquals(-18000, (int) read.tmzOffset);
		assertTrue(read.isDST);
		assertEquals(45.5, read.latitude);

		assertTrue(client.saveSystemOptions(new SystemOptions("me@example.com", true, false, true, 600, 1)));
		client.expect("config 2");
		SystemOptions options = client.getSystemOptions();
		assertEquals("me@example.com", options.to);
		assertTrue(options.compactEmail);
		assertEquals(600, options.programGracePeriod);

		assertTrue(client.getNumPendingNotifications());
		assertEquals(2, client.getDevice().getNumNotifications());
		assertTrue(client.resetAllNotifications());
		client.expect("config 0");
		assertTrue(client.getNumPendingNotifications());
		assertEquals(0, client.getDevice().getNumNotifications());

		assertTrue(client.getLog().contains("SetSystemTime"));
		assertTrue(client.resetLog());
		assertFalse(client.getLog().contains("SetSystemTime"));

		assertTrue(client.enableInternetAccess());
		client.expect("internet http://127.0.0.1:" + standIn.port + "/x");
		assertTrue(client.disableInternetAccess());
		client.expect("internet off");

		assertTrue(client.updateUserCredentials("owner", "secret"));
		assertFalse(client.authenticate("admin", "admin"));
		assertTrue(client.authenticate("owner", "secret"));
		assertTrue(client.reboot());
		assertTrue(standIn.saw("Reboot", 5000));
	}

	@Test
	public void keepsSceneAttributes() throws Exception {
		assertTrue(client.setDeviceOnLevelForAScene(SCENE, DIMMER, 50));
		assertTrue(client.setDeviceRampRateForAScene(SCENE, DIMMER, 20));
		assertTrue(client.setDeviceOnLevelForASceneController(BUTTON, SWITCH, 100));
		Hashtable<String, SceneProfileAttributes> scene = client.getDevicesSceneAttributesForAScene(SCENE);
		assertEquals("127", scene.get(DIMMER).onLevel);
		assertEquals("20", scene.get(DIMMER).rampRate);
		assertNull(scene.get(SWITCH));
		Hashtable<String, SceneProfileAttributes> controller = client.getDevicesSceneAttributesForAController(SCENE, BUTTON);
		assertEquals("255", controller.get(SWITCH).onLevel);
		assertEquals(BUTTON, controller.get(SWITCH).controllerNode);
	}
}
