package com.telrenix.security.upnp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.torriren.isy.jsdk.insteon.RecordingClient;
import com.torriren.isy.jsdk.insteon.StandIn;
import com.torriren.isy.jsdk.insteon.StandInTestBase;

public class SecuredLoginTest extends StandInTestBase {
	void logInAndSwitch(String url, boolean tryWrongPassword, String password) throws Exception {
		client = new RecordingClient();
		client.start(StandIn.UDN, url);
		client.expect("announced");
		if (tryWrongPassword) assertFalse(client.authenticate("admin", "wrong"));
		assertTrue(client.authenticate("admin", password));
		assertEquals(5, client.getNodes().size());
		assertTrue(client.turnDeviceOn("14 A2 3C 1"));
		client.expect("changed ST 255 14 A2 3C 1");
	}

	@Test
	public void logsInAtEachSecurityLevel() throws Exception {
		for (int level = 1; level <= 3; level++) {
			// The password contains & and <, characters that must be escaped when they are sent
			// inside XML.
			standIn = new StandIn("--security", Integer.toString(level), "--password", "p&ss<" + level + ">");
			// Only level 2 tries a wrong password first.
			logInAndSwitch(standIn.url(), level == 2, "p&ss<" + level + ">");
			assertEquals(level, client.getDevice().securityLevel);
			// Each level must set session keys and log no refusal. Levels 2 and 3 must also use
			// DecryptAndExecute, and level 3 must fetch public keys.
			assertTrue(standIn.saw("SetSessionKeys", 5000));
			assertFalse(standIn.lines.toString().contains("refused"));
			if (level == 2) assertTrue(standIn.saw("Authenticate <name>admin</name><id>wrong</id>", 5000));
			if (level >= 2) assertTrue(standIn.saw("DecryptAndExecute", 5000));
			if (level == 3) assertTrue(standIn.saw("GetPublicKeys", 5000));
			client.stop();
			client = null;
			assertTrue(standIn.saw("ExpireSessionKeys", 5000));
			standIn.close();
			standIn = null;
		}
	}

	@Test
	public void logsInOverHttps() throws Exception {
		standIn = new StandIn("--https");
		client = new RecordingClient();
		client.start(StandIn.UDN, "https://127.0.0.1:" + standIn.port);
		assertFalse(standIn.saw("GET /desc", 2000));
		client.stop();
		String keystore = standIn.lines.get(0).substring("keystore ".length());
		System.setProperty("javax.net.ssl.trustStore", keystore);
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		try {
			logInAndSwitch("https://127.0.0.1:" + standIn.port, false, "admin");
			assertTrue(client.getDevice().isUsingSSL());
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}

	@Test
	public void cipherAndSignatureRules() throws Exception {
		UPnPBulkCipher cipher = new UPnPBulkCipher();
		byte[] text = "<SessionKeys>abc</SessionKeys>".getBytes();
		// Encrypting must change the bytes, and decrypting with the cipher's own IV must restore
		// them.
		byte[] sealed = cipher.encrypt(text, true);
		assertFalse(Arrays.equals(text, sealed));
		assertArrayEquals(text, cipher.decrypt(sealed, cipher.symIV));
		// getKeyAndIV packs the 16-byte IV first and then the 16-byte key.
		byte[] keyAndIV = cipher.getKeyAndIV();
		assertArrayEquals(cipher.symIV, Arrays.copyOfRange(keyAndIV, 0, 16));
		assertArrayEquals(cipher.symKey, Arrays.copyOfRange(keyAndIV, 16, 32));

		UPnPSecurity security = new UPnPSecurity();
		// After freshness is set, a level-2 session is created. Text sealed by
		// encryptionFromDevice and Base64-encoded must decrypt back through security.decrypt.
		security.setFreshness("77", "http://127.0.0.1/services");
		assertTrue(security.createSecuritySession((short) 2));
		byte[] answer = security.encryptionFromDevice.encrypt(text, false);
		assertArrayEquals(text, security.decrypt(Base64.getEncoder().encodeToString(answer), security.encryptionFromDevice.symIV));
		// updateSession sets the sequence base 78 and the key name 4242, which each signed header
		// must carry. Two different bodies must give different digests.
		security.updateSession("78", "4242");
		String one = security.sign(new StringBuffer("<s:Body>one</s:Body>"), false, (short) 2).toString();
		String two = security.sign(new StringBuffer("<s:Body>two</s:Body>"), false, (short) 2).toString();
		assertTrue(one.contains("<KeyName>4242</KeyName>") && one.contains("<SequenceBase>78</SequenceBase>"));
		assertNotEquals(digest(one), digest(two));
	}

	/**
	 * Returns the text between the first pair of DigestValue tags, where 16 is the length of the
	 * opening tag.
	 */
	static String digest(String header) {
		int s = header.indexOf("<ds:DigestValue>") + 16;
		return header.substring(s, header.indexOf("</ds:DigestValue>", s));
	}
}
