/*
 * JUnit tests of the firmware update path against StandIn servers. UDUpdater.update gets a device,
 * a zip package, a flag and an IUpdaterClient. The Progress recorder turns what update reports
 * into text lines, so the assertions can check failures, the reboot result and the restart. A
 * second test checks UDAutoUpdate's product list and upgrade rules, and that
 * UDUpdater.getUpdateImage downloads only with valid credentials. A third test covers
 * version-number ordering alone.
 */
package com.telrenix.autoupdate;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import com.torriren.isy.jsdk.insteon.RecordingClient;
import com.torriren.isy.jsdk.insteon.StandIn;

public class UpdateTest {

	/**
	 * Records failures, the maximum length, file names, reboots and restarts as lines in seen. The
	 * minimum length is dropped, and getCurrentLength returns the last completed length that was
	 * set.
	 */
	static class Progress implements IUpdaterClient {
		final Vector<String> seen = new Vector<String>();
		int current = 0;
		public void operationFailed(String msg) { seen.add("failed " + msg); }
		public void setMinimumLength(int min) {}
		public void setMaximumLength(int max) { seen.add("max " + max); }
		public void setCompletedLength(int completed) { current = completed; }
		public void setFileName(String fileName) { seen.add("file " + fileName); }
		public int getCurrentLength() { return current; }
		/**
		 * Calls reboot on the handler at once and records its boolean result, so "reboot UD99.img
		 * true" means reboot returned true.
		 */
		public void initiateDeviceReboot(IUpdateHandler dev, String codeName) { seen.add("reboot " + codeName + " " + dev.reboot(codeName)); }
		public void restartClient() { seen.add("restart"); }
	}

	/**
	 * Writes name and content pairs into a temporary zip that is deleted when the JVM exits. An
	 * odd number of arguments throws ArrayIndexOutOfBoundsException at the last name.
	 */
	static ZipFile zip(String... entries) throws Exception {
		File f = File.createTempFile("update", ".zip");
		f.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes());
			}
		}
		return new ZipFile(f);
	}

	@Test
	public void updatesTheControllerWithAMatchingPackageOnly() throws Exception {
		try (StandIn standIn = new StandIn()) {
			RecordingClient client = new RecordingClient();
			client.connect(standIn);
			Progress view = new Progress();
			// Same platform as the accepted package below, but the app is UPB_UD instead of
			// Insteon_UD99, so update must refuse it as incompatible.
			assertFalse(UDUpdater.update(client.getDevice(), zip("WEB/DRIVER.XML", "<udml><driver><app>UPB_UD</app><platform>ISY-C-99</platform></driver></udml>", "UPB.img", "x"), false, view));
			assertTrue(view.seen.contains("failed Invalid or incompatible upgrade file"));
			// A driver file without app or platform, passed with the flag set to true, must be
			// refused as an invalid system configuration file.
			assertFalse(UDUpdater.update(client.getDevice(), zip("WEB/DRIVER.XML", "<driver/>"), true, view));
			assertTrue(view.seen.contains("failed Invalid system configuration file"));
			assertFalse(standIn.saw("FU", 500));

			// A fresh Progress, so the failure lines recorded above cannot break the noneMatch
			// check below.
			view = new Progress();
			assertTrue(UDUpdater.update(client.getDevice(), zip("WEB/DRIVER.XML", "<udml><driver><app>Insteon_UD99</app><platform>ISY-C-99</platform></driver></udml>",
					"WEB/README.TXT", "notes", "UD99.img", "firmware bytes"), false, view));
			// Both the image and the extra WEB file must read back from the device under their zip
			// entry names.
			assertEquals("firmware bytes", new String(client.getDevice().getSystemConfigurationFile("UD99.img")));
			assertEquals("notes", new String(client.getDevice().getSystemConfigurationFile("WEB/README.TXT")));
			assertTrue(view.seen.contains("reboot UD99.img true"));
			assertTrue(view.seen.contains("restart"));
			assertTrue(view.seen.stream().noneMatch(s -> s.startsWith("failed")), view.seen.toString());
			assertTrue(standIn.saw("Reboot <code>UD99.img</code>", 5000));
			client.stop();
		}
	}

	@Test
	public void checksForUpdatesAndFetchesTheImage() throws Exception {
		try (StandIn server = new StandIn("StandInUpdateServer", 80, new String[0])) {
			UDAutoUpdate updates = new UDAutoUpdate();
			assertTrue(updates.GetUpdates());
			assertEquals(2, updates.products.size());
			// An installed 2.7.0 for this app and platform is behind, so the platform record for
			// 2.8.0 comes back and is marked latest.
			UDAutoUpdate.UDPlatform p = updates.isUpgradeNecessary("Insteon_UD99", "ISY-C-99", "2.7.0");
			assertEquals("2.8.0", p.versionNumber.toString());
			assertTrue(p.isLatest());
			// null means no upgrade, both at 2.8.0 and on ISY-C-26.
			assertNull(updates.isUpgradeNecessary("Insteon_UD99", "ISY-C-99", "2.8.0"));
			assertNull(updates.isUpgradeNecessary("Insteon_UD99", "ISY-C-26", "2.7.0"));

			// requiresReset holds for an installed 2.6.4 but not for 2.6.5.
			p.installedVersion = new UDAutoUpdate.UDVersionNum("2.6.4");
			assertTrue(updates.requiresReset(p));
			p.installedVersion = new UDAutoUpdate.UDVersionNum("2.6.5");
			assertFalse(updates.requiresReset(p));
			assertTrue(p.isSupported());
			// An installed 3.0.0 is not supported, while 2.6.5 was, and 2.8.0 counts as currently
			// installed.
			p.installedVersion = new UDAutoUpdate.UDVersionNum("3.0.0");
			assertFalse(p.isSupported());
			p.installedVersion = new UDAutoUpdate.UDVersionNum("2.8.0");
			assertTrue(p.isCurrentlyInstalled());

			// The downloaded package must contain the driver file and an image named after the
			// app, and a wrong password gives null rather than an exception.
			ZipFile image = UDUpdater.getUpdateImage(p, "admin", "admin");
			assertNotNull(image.getEntry("WEB/DRIVER.XML"));
			assertNotNull(image.getEntry("Insteon_UD99.img"));
			image.close();
			assertNull(UDUpdater.getUpdateImage(p, "admin", "wrong"));
		}
	}

	@Test
	public void versionNumbersOrderByVersionRevisionModification() {
		UDAutoUpdate.UDVersionNum v = new UDAutoUpdate.UDVersionNum("2.10.3");
		// Each later part takes two decimal places: 2*10000 + 10*100 + 3 = 21003. 2.9.99 would
		// give 20999, which matches the compareTo result asserted next.
		assertEquals(21003, v.getIntValue());
		assertTrue(v.compareTo(new UDAutoUpdate.UDVersionNum("2.9.99")) > 0);
		assertTrue(UDAutoUpdate.compareVersionNums("2.6.5", "2.7.0") < 0);
		// A missing modification part compares like zero, so 3.0 equals 3.0.0.
		assertEquals(0, UDAutoUpdate.compareVersionNums("3.0", "3.0.0"));
	}
}
