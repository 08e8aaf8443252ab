package com.telrenix.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import nanoxml.XMLElement;
import org.junit.jupiter.api.Test;

import com.telrenix.datetime.DateTime;
import com.telrenix.device.model.ControlAction;
import com.telrenix.device.model.ProductInfo;
import com.telrenix.device.model.UDNode;
import com.telrenix.device.model.UDNodeProperties;
import com.telrenix.notifications.SMTPConfig;
import com.telrenix.notifications.SystemOptions;
import com.telrenix.resources.nls.NLS;
import com.telrenix.security.TripleDES;
import com.torriren.insteon.client.InsteonNLS;
import com.torriren.insteon.client.InsteonOps;

public class HelpersTest {

	static UDNode node(String address, String type) {
		UDNode n = new UDNode(address, "n");
		n.setType(type);
		return n;
	}

	@Test
	public void dateTimeRoundTripsThroughNtp() {
		// Dates at month ends, at the leap day and at year ends, each at 23:59:58, must survive
		// the trip to NTP seconds and back field for field.
		for (int[] d : new int[][] { { 2028, 2, 28 }, { 2028, 2, 29 }, { 2028, 3, 1 }, { 2027, 12, 31 }, { 2028, 12, 31 }, { 2029, 1, 1 } }) {
			DateTime t = new DateTime(DateTime.ToNTP(d[0], d[1], d[2], 23, 59, 58));
			assertEquals(d[0] + "-" + d[1] + "-" + d[2] + " 23:59:58", t.year + "-" + t.month + "-" + t.day + " " + t.hour + ":" + t.min + ":" + t.sec);
		}
		// The leap day must be a full day, so the following day starts exactly 86400 seconds
		// later.
		assertEquals(DateTime.ToNTP(2028, 2, 29, 0, 0, 0) + 86400, DateTime.ToNTP(2028, 3, 1, 0, 0, 0));
		DateTime t = new DateTime();
		// Flag 1 acts as PM here: 12 with IS_AM gives hour 0, 12 with flag 1 stays 12, and 3 with
		// flag 1 gives 15. MILITARY_TIME_FORMAT keeps 17 unchanged.
		t.setMilitaryHour(12, DateTime.IS_AM);
		assertEquals(0, t.hour);
		t.setMilitaryHour(12, (short) 1);
		assertEquals(12, t.hour);
		t.setMilitaryHour(3, (short) 1);
		assertEquals(15, t.hour);
		t.setMilitaryHour(17, DateTime.MILITARY_TIME_FORMAT);
		assertEquals(17, t.hour);
	}

	@Test
	public void bitMaskReadsAndWritesReversedHex() {
		UDBitMask m = new UDBitMask();
		// Each hex digit covers four ids, highest bit first. So a gives 0 and 2, and the 4 in the
		// third digit gives 9. toString writes back A040, four digits long.
		assertTrue(m.parseReverseString("a04"));
		assertEquals(java.util.List.of(0, 2, 9), m.getIdList());
		assertEquals("A040", m.toString());
		// G is not hex, so parsing fails and leaves the mask empty, which prints as 00.
		assertFalse(m.parseReverseString("1G"));
		assertTrue(m.getIdList().isEmpty());
		assertEquals("00", m.toString());
	}

	@Test
	public void tripleDesPadsShortKeys() {
		// The three-character key must act as if padded to 24 characters with the chars 3 to 23,
		// so both keys decrypt the same text, while a different key gives null.
		byte[] sealed = new TripleDES("abc").encrypt("open sesame");
		assertEquals("open sesame", new TripleDES("abc").decrypt(sealed));
		StringBuffer padded = new StringBuffer("abc");
		for (int i = 3; i < 24; i++) padded.append((char) i);
		assertEquals("open sesame", new TripleDES(padded.toString()).decrypt(sealed));
		assertNull(new TripleDES("abd").decrypt(sealed));
	}

	@Test
	public void insteonRules() {
		// 50 percent maps to 127 and 127 back to 50, text 255 gives 100, and text that does not
		// parse gives 0.
		assertEquals(127, InsteonOps.convertPercentToOnLevel(50));
		assertEquals(50, InsteonOps.convertOnLevelToPercent(127));
		assertEquals(100, InsteonOps.convertOnLevelToPercent("255"));
		assertEquals(0, InsteonOps.convertOnLevelToPercent("x"));
		// Light detection goes by the type string: the 1.32 and 2.42 types count as lights and 7.0
		// does not.
		assertTrue(InsteonOps.isLightDevice(node("14 A2 3C 1", "1.32.65.0")));
		assertTrue(InsteonOps.isLightDevice(node("14 A2 3D 1", "2.42.67.0")));
		assertFalse(InsteonOps.isLightDevice(node("14 A2 3F 1", "7.0.65.0")));
		// The same keypad type counts as a button at sub-address 3 but not at 1. The 7.3 type is
		// an output at sub-address 1 and an input at A.
		assertTrue(InsteonOps.isKeypadLincButton(node("14 A2 3E 3", "1.12.56.0")));
		assertFalse(InsteonOps.isKeypadLincButton(node("14 A2 3E 1", "1.12.56.0")));
		assertTrue(InsteonOps.isIOOutput(node("14 A2 3F 1", "7.3.65.0")));
		assertTrue(InsteonOps.isIOInput(node("14 A2 3F A", "7.3.65.0")));
		assertFalse(InsteonOps.isIOInput(node("14 A2 3F 1", "7.3.65.0")));
		// Each of the first three parts is widened to two hex digits and joined with dots, and the
		// true flag adds the sub-address unpadded.
		assertEquals("01.0A.3F", InsteonOps.getInsteonAddress("1 A 3F 1", false));
		assertEquals("01.0A.3F.1", InsteonOps.getInsteonAddress("1 A 3F 1", true));
		// Only the first 25 characters of the description are checked.
		assertEquals("(2476D) SwitchLinc Dimmer", InsteonNLS.getDeviceDescription(node("1 A 3F 1", "1.1.0.0").type).substring(0, 25));
		assertEquals("<html><b><font color=\"red\">Cannot Communicate With <font color=\"blue\">Porch (14 A2 3D 1) </font>. Please check connections.</b></html>",
				NLS.getNodeInErrorMessage("14 A2 3D 1", "Porch"));
	}

	@Test
	public void scienceConversions() {
		// The conversions return whole numbers, as 37 becoming 98 shows, and fromISYNumber returns
		// a fraction, such as 5.25.
		assertEquals(98, Science.toFahrenheit(37));
		assertEquals(62, Science.toMPH(100));
		assertEquals(1013, Science.toMillibar(101325));
		assertEquals(30500, Science.toISYNumber(5));
		assertEquals(5.25f, Science.fromISYNumber(30525));
	}

	@Test
	public void productIdsAndFeatures() throws Exception {
		ProductInfo p = new ProductInfo();
		// PID_ISY_99I_1024_IR must set the 99, IR and Pro flags and PID_ISY_26 none of them, while
		// an unknown id such as 7 is described as Unknown.
		p.setProductId(ProductInfo.PID_ISY_99I_1024_IR);
		assertTrue(p.isISY99() && p.isIrEnabled() && p.isISYPro());
		assertEquals("ISY 99i/IR Pro", p.getDesc());
		p.setProductId(ProductInfo.PID_ISY_26);
		assertTrue(p.isISY26());
		assertFalse(p.isISY99() || p.isIrEnabled() || p.isISYPro());
		p.setProductId(7);
		assertEquals("Unknown", p.getDesc());
		XMLElement features = new XMLElement();
		// Features 21011 and 21020 must turn on the electricity meter, electricity support and
		// weather, but not OpenDR or gas, and a feature without desc is still accepted.
		features.parseString("<features><feature><id>21011</id><desc>Meter</desc></feature><feature><id>21020</id></feature></features>");
		p.processFeatures(features);
		assertTrue(p.isElectricityMeterEnabled() && p.hasElectricitySupport() && p.isWeatherEnabled());
		assertFalse(p.isOpenDREnabled() || p.isGasMeterEnabled());
		p.setProductId(ProductInfo.PID_ISY_99I_1024);
		byte[] driver = "<udml><driver><app>Insteon_UD99</app><platform>ISY-C-99</platform></driver></udml>".getBytes();
		// The driver XML is split across two streams at byte 30, so verifyUpdatePackage must read
		// the full given length and not just the first chunk.
		assertTrue(p.verifyUpdatePackage(new SequenceInputStream(new ByteArrayInputStream(driver, 0, 30), new ByteArrayInputStream(driver, 30, driver.length - 30)), driver.length));
	}

	@Test
	public void settingsWriteWhatTheyRead() {
		// Properties written to DIML and parsed back must keep the location and load flag, and a
		// null description reads back as empty.
		UDNodeProperties props = new UDNodeProperties(new UDNodeProperties("Hall", null, true).getDIML().toString());
		assertEquals("Hall", props.getLocation());
		assertEquals("", props.getDescription());
		assertTrue(props.isLoad());

		// The mail form of SystemOptions must keep its recipient and flags through DIML, with
		// htmlRole reading back as 2 and the grace period as 600.
		SystemOptions mail = new SystemOptions(new SystemOptions("me@example.com", true, true, false, 600, 0).toDIML().toString());
		assertEquals("me@example.com", mail.to);
		assertEquals(2, mail.htmlRole);
		assertTrue(mail.compactEmail && mail.queryOnInit);
		assertFalse(mail.programCatchUp);
		assertEquals(600, mail.programGracePeriod);
		// The NTP form keeps host, interval and enabled flag, and leaves the mail recipient null.
		SystemOptions ntp = new SystemOptions(new SystemOptions("ntp.example", 3600, true).toDIML().toString());
		assertEquals("ntp.example", ntp.ntpHost);
		assertEquals(3600, ntp.ntpCheckInterval);
		assertTrue(ntp.ntpEnabled);
		assertNull(ntp.to);
		// equals compares field values, so the interval alone makes the second pair differ.
		assertTrue(ntp.equals(new SystemOptions("ntp.example", 3600, true)));
		assertFalse(ntp.equals(new SystemOptions("ntp.example", 60, true)));
		// An empty SMTPConfig differs from one with a host and port. ControlAction treats a null
		// value as different from 255, and two actions with null value and address as equal.
		assertFalse(new SMTPConfig("<SMTPConfig/>").equals(new SMTPConfig("smtp.example.com", 25, null, null, null, false)));
		assertFalse(new ControlAction("ST", null, "14 A2 3C 1").equals(new ControlAction("ST", "255", "14 A2 3C 1")));
		assertTrue(new ControlAction("ST", null, null).equals(new ControlAction("ST", null, null)));
	}
}
