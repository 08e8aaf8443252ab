/*
 * Checks that an SSDP search by device type reports one result per answering device. It uses a
 * multicast socket on the standard SSDP group and port, and that socket answers the search itself.
 */
package com.telrenix.upnp;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

public class SSDPClientTest {
	static final String TYPE = "urn:udi-com:device:X_Insteon_Lighting_Device:1";

	@Test
	public void searchByTypeReportsEachAnsweringDevice() throws Exception {
		Vector<String> found = new Vector<String>();
		SSDPClient client = new SSDPClient();
		client.registerSSDPListener(new SSDPListener() {
			public void newDeviceAnnounced(String uuid, String name, String descURL, int max_age) {}
			public void deviceRemoved(String uuid) {}
			public void newServiceAnnounced(String uuid, String name, String descURL) {}
			public void serviceRemoved(String uuid, String name) {}
			public void searchResult(boolean isUDIDevice, String uuid, String descURL) { found.add(uuid + " " + descURL); }
			public void setSearching(boolean searching) {}
		});
		try (MulticastSocket group = new MulticastSocket(1900)) {
			group.joinGroup(InetAddress.getByName("239.255.255.250"));
			new Thread() {
				public void run() {
					try {
						DatagramPacket search = new DatagramPacket(new byte[1024], 1024);
						group.receive(search);
						// Both replies go straight back to the address the search came from. Each
						// USN is the uuid followed by :: and the type, and searchResult is
						// expected to get only the uuid part.
						for (String[] device : new String[][] { { "uuid:first", "http://10.210.0.2:8080/description/first-controller/device.xml" }, { "uuid:second", "http://10.210.0.3/d.xml" } }) {
							byte[] reply = ("HTTP/1.1 200 OK\r\nST: " + TYPE + "\r\nLOCATION: " + device[1] + "\r\nUSN: " + device[0] + "::" + TYPE + "\r\n\r\n").getBytes();
							group.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
						}
					} catch (Exception e) {}
				}
			}.start();
			client.UPnPSearch(TYPE);
		}
		// Checked right after UPnPSearch returns, so the search call must have handled both
		// replies before returning, in the order they were sent.
		assertEquals(List.of("uuid:first http://10.210.0.2:8080/description/first-controller/device.xml", "uuid:second http://10.210.0.3/d.xml"), found);
	}
}
