package com.telrenix.dev;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.torriren.isy.jsdk.insteon.StandIn;

public class UDDeviceTest {
	static final byte[] MAC = { 0x00, 0x21, (byte) 0xb9, 0x01, 0x02, (byte) 0xab };

	static DatagramPacket answer(int key, byte[] staticIp, byte[] ipUsed, String text) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { (byte) (key >> 24), (byte) (key >> 16), (byte) (key >> 8), (byte) key, 0x52, 0, 0, 0, 0 });
		b.write(staticIp);
		b.write(new byte[] { (byte) 255, (byte) 255, (byte) 255, 0 });
		b.write(new byte[8 + 4 + 3 + 80]);
		b.write(MAC);
		b.write(new byte[1 + 4 + 6 + 2]);
		b.write(ipUsed);
		b.write(new byte[12 + 3 + 1 + 2]);
		b.write(text.getBytes());
		b.write(new byte[4]);
		byte[] r = b.toByteArray();
		DatagramPacket p = new DatagramPacket(r, r.length);
		// The sender address starts as ipUsed, and changing it later is how the test makes
		// IsConnectedDirectly false.
		p.setAddress(InetAddress.getByAddress(ipUsed));
		return p;
	}

	@Test
	public void parsesTheAnswerRecord() throws Exception {
		byte[] used = { 10, (byte) 210, 0, 2 };
		// The text after := is a full description URL here and is used unchanged, and the mask
		// comes back as written.
		UDDevice d = new UDDevice(answer(UDDevice.VERIFY_FROM_NDK_TO_PC, new byte[4], used, "ISY994i:=http://10.210.0.2:8080/desc"));
		assertEquals("00:21:b9:01:02:ab", d.getMacAddressString());
		assertEquals("http://10.210.0.2:8080/desc", d.getDescriptionURL());
		assertEquals("255.255.255.0", InetAddress.getByAddress(d.ip_Mask).getHostAddress());

		// A bare port after := builds a default description URL on that port. It uses the used
		// address when the static address is zero, and the static address when one is set.
		d = new UDDevice(answer(UDDevice.VERIFY_FROM_NDK_TO_PC, new byte[4], used, "ISY:=8081"));
		assertEquals("http://10.210.0.2:8081/0/d.xml", d.getDescriptionURL());

		d = new UDDevice(answer(UDDevice.VERIFY_FROM_NDK_TO_PC, new byte[] { 10, (byte) 210, 0, 9 }, used, "ISY:=8081"));
		assertEquals("http://10.210.0.9:8081/0/d.xml", d.getDescriptionURL());

		// A shorter answer is copied over a longer one in a 1024-byte buffer, and the packet is
		// limited to its own length. The parser must stop at getLength and ignore the leftover
		// text.
		byte[] buffer = new byte[1024];
		byte[] longer = answer(UDDevice.VERIFY_FROM_NDK_TO_PC, new byte[4], used, "ISY994i:=http://10.210.0.2:8080/desc").getData();
		DatagramPacket shorter = answer(UDDevice.VERIFY_FROM_NDK_TO_PC, new byte[4], used, "ISY:=8081");
		System.arraycopy(longer, 0, buffer, 0, longer.length);
		System.arraycopy(shorter.getData(), 0, buffer, 0, shorter.getLength());
		shorter.setData(buffer, 0, shorter.getLength());
		assertEquals("http://10.210.0.2:8081/0/d.xml", new UDDevice(shorter).getDescriptionURL());

		DatagramPacket direct = answer(UDDevice.VERIFY_FROM_NDK_TO_PC, new byte[4], used, "ISY:=8081");
		// Sets the last gap byte before the used address. IsConnectedDirectly must then hold while
		// the sender matches the used address and fail for another sender.
		direct.getData()[130] = (byte) 0xAA;
		assertTrue(new UDDevice(direct).IsConnectedDirectly());
		direct.setAddress(InetAddress.getByAddress(new byte[] { 10, (byte) 210, 0, 7 }));
		assertFalse(new UDDevice(direct).IsConnectedDirectly());

		// An answer carrying the VERIFY_FROM_PC_TO_NDK key must be rejected with
		// NonUDDeviceException.
		assertThrows(NonUDDeviceException.class, () -> new UDDevice(answer(UDDevice.VERIFY_FROM_PC_TO_NDK, new byte[4], used, "X")));
	}

	@Test
	public void changesTheControllerNetworkSettings() throws Exception {
		try (StandIn standIn = new StandIn("StandInController", 0, new String[] { "ip", "netns", "exec", "sdk-dev" }, "--lan")) {
			ArrayList<UDDevice> found = UDDevice.find();
			assertEquals(1, found.size());
			UDDevice d = found.get(0);
			assertEquals("uuid:" + d.getMacAddressString(), StandIn.UDN);
			assertEquals("10.210.0.2", d.getConnectionIP().getHostAddress());
			d.setStaticIP_Addr("10.210.0.9");
			d.setStatic_Mask("255.255.0.0");
			d.setStatic_Gateway("10.210.0.1");
			byte[] packet = d.getDeviceConfigurationPacket();
			try (DatagramSocket s = new DatagramSocket()) {
				s.send(new DatagramPacket(packet, packet.length, d.received_from, UDDevice.UDP_NETBURNERID_PORT));
			}
			assertTrue(standIn.saw("LAN WRITE", 5000));
			// A fresh find must report the new settings, and the connection address must follow
			// the new static address.
			d = UDDevice.find().get(0);
			assertEquals("10.210.0.9", InetAddress.getByAddress(d.ip_Addr).getHostAddress());
			assertEquals("255.255.0.0", InetAddress.getByAddress(d.ip_Mask).getHostAddress());
			assertEquals("10.210.0.1", InetAddress.getByAddress(d.ip_GateWay).getHostAddress());
			assertEquals("10.210.0.9", d.getConnectionIP().getHostAddress());
		}
	}

	@Test
	public void updateRecordRoundTrips() {
		// A record built from these 24 bytes must give them back unchanged.
		byte[] bytes = { 0x42, 0x55, 0x52, 0x4E, 0x41, 1, 0, 0, 1, 2, 3, 4, 10, 11, 12, 13, 0, 0, 0, 16, 0, 0, 0, 0 };
		assertArrayEquals(bytes, new UpdateDataRecord(bytes).getPacket().getData());
		// A record built from NBAUTO_READ must start with the same four bytes, followed by 0x52,
		// and also be 24 bytes long.
		byte[] query = new UpdateDataRecord(UDDevice.NBAUTO_READ).getPacket().getData();
		assertArrayEquals(new byte[] { 0x42, 0x55, 0x52, 0x4E, 0x52 }, java.util.Arrays.copyOf(query, 5));
		assertEquals(24, query.length);
	}
}
