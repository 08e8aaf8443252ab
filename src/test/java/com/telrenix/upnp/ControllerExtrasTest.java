/*
 * Exercises UDProxyDevice features beyond node control against a StandIn controller: node
 * properties, mail settings, floor plans, triggers, configuration files, the security panel, and
 * energy events and configs. Listener callbacks arrive on other threads and are written to heard,
 * which await polls. The XML-returning calls are checked through TagRecorder, which records start
 * tags. Each test begins with the connection made in setUp.
 */
package com.telrenix.upnp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Vector;

import nanoxml.XMLElement;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.telrenix.common.Constants;
import com.telrenix.common.xml.UDXmlParser;
import com.telrenix.datetime.DateTime;
import com.telrenix.device.model.ISecuritySystemChangeListener;
import com.telrenix.device.model.ISystemAlertsListener;
import com.telrenix.device.model.UDNodeProperties;
import com.telrenix.device.model.climate.ClimateConfig;
import com.telrenix.device.model.elec.AutoDRConfig;
import com.telrenix.device.model.elec.ElectricityConfig;
import com.telrenix.device.model.elec.ElectricityMeterConfig;
import com.telrenix.device.model.elec.IAutoDRListener;
import com.telrenix.notifications.SMTPConfig;
import com.torriren.isy.jsdk.insteon.StandInTestBase;

public class ControllerExtrasTest extends StandInTestBase {
	UDProxyDevice device;
	/**
	 * A Vector, because listeners add to it from event threads while the test thread reads it.
	 */
	final Vector<String> heard = new Vector<String>();

	/**
	 * Records every start tag as name=data; so that a test can check that a tag with a given text
	 * was parsed.
	 */
	static class TagRecorder extends UDXmlParser {
		final StringBuffer seen = new StringBuffer();
		/**
		 * An empty tag map is set; the recording only uses xmlTagName and xmlData.
		 */
		TagRecorder() { tags = new HashMap<String, Enum>(); }
		protected void onStartDocument() {}
		protected void onEndDocument() {}
		protected void onStartTag() { seen.append(xmlTagName).append('=').append(xmlData).append(';'); }
		protected void onEndTag() {}
	}

	@BeforeEach
	public void setUp() throws Exception {
		connect();
		device = client.getDevice();
	}

	void await(String text) throws InterruptedException {
		// Waits up to 500 polls of 20 ms, about 10 s, before failing with everything heard so far.
		for (int i = 0; i < 500 && !heard.contains(text); i++) Thread.sleep(20);
		assertTrue(heard.contains(text), text + " not in " + heard);
	}

	@Test
	public void storesAndReadsBackControllerExtras() throws Exception {
		// Node properties are saved as DIML and read back by address.
		assertTrue(device.saveNodeProperties("14 A2 3C 1", new UDNodeProperties("Kitchen", "Over the sink", true).getDIML()));
		UDNodeProperties props = device.getNodeProperties("14 A2 3C 1");
		assertEquals("Kitchen", props.getLocation());
		assertEquals("Over the sink", props.getDescription());
		assertTrue(props.isLoad());

		// The password holds & and < to check that XML escaping survives the round trip.
		assertTrue(device.setSMTPConfig(new SMTPConfig("smtp.example.com", 587, "mailer", "p&w<1>", "home@example.com", true)));
		SMTPConfig smtp = device.getSMTPConfig();
		assertEquals("smtp.example.com", smtp.SMTPServer);
		assertEquals("p&w<1>", smtp.SMTPPWD);
		assertEquals(587, smtp.SMTPPort);
		assertTrue(smtp.useTLS);
		assertTrue(device.sendTestEmail());

		assertTrue(device.saveFloorPlan(new StringBuffer("<floorplan><room>Kitchen</room></floorplan>")));
		assertEquals("<floorplan><room>Kitchen</room></floorplan>", device.getFloorPlan());

		// Trigger k7 is saved with id 5. loadTriggers fills key with that name and passes the
		// programs to the parser, and the status and D2D calls reuse the same key.
		assertTrue(device.saveTrigger("k7", 5, new StringBuffer("<d2d><trigger><id>5</id><name>Dusk</name></trigger></d2d>")));
		StringBuffer key = new StringBuffer();
		TagRecorder programs = new TagRecorder();
		assertTrue(device.loadTriggers(key, programs));
		assertEquals("k7", key.toString());
		assertTrue(programs.seen.toString().contains("name=Dusk;"));
		TagRecorder status = new TagRecorder();
		assertTrue(device.getAllTriggerStatus("k7", status));
		assertTrue(status.seen.toString().contains("id=5;"));
		assertTrue(device.sendD2DCommand("k7", "run", 5));

		assertTrue(device.saveSystemConfigurationFile("/CONF/TEST.CFG", "hello"));
		assertEquals("hello", new String(device.getSystemConfigurationFile("/CONF/TEST.CFG")));
		assertTrue(device.getSystemConfiguration().contains("/CONF/TEST.CFG"));

		assertTrue(device.setNodeDeviceProperties("<props><node>14 A2 3C 1</node></props>"));
		TagRecorder nodeProps = new TagRecorder();
		assertTrue(device.getNodeDeviceProperties("14 A2 3C 1", nodeProps));
		assertTrue(nodeProps.seen.toString().contains("node=14 A2 3C 1;"));

		assertTrue(device.setDebugLevel(3));
		assertTrue(device.getDebugLevel().contains("3"));
		// The three maintenance calls are chained with &&, so a failure skips the later ones and
		// fails the assertion.
		assertTrue(device.synchWithNTS() && device.restoreDeviceFromNode("14 A2 3C 1") && device.replaceModem());
		assertTrue(device.clearConfiguration());
		// After clearConfiguration, a file saved earlier reads back as null.
		assertNull(device.getSystemConfigurationFile("/CONF/TEST.CFG"));
		assertTrue(client.getLog().contains("ReplaceModem"));
	}

	@Test
	public void reportsTheSecurityPanel() throws Exception {
		UDControlPoint.getInstance().addSecuritySystemChangeListener(new ISecuritySystemChangeListener() {
			public void onSecuritySystemConnected() { heard.add("connected"); }
			public void onSecuritySystemDisconnected() { heard.add("disconnected"); }
			public void onSecuritySystemDisarmed(XMLElement status) { heard.add("disarmed"); }
			public void onSecuritySystemArmedAway(XMLElement status) { heard.add("away"); }
			public void onSecuritySystemArmedStay(XMLElement status) { heard.add("stay"); }
			public void onSecuritySystemArmedStayInstant(XMLElement status) { heard.add("stay instant"); }
			public void onSecuritySystemArmedNight(XMLElement status) { heard.add("night"); }
			public void onSecuritySystemArmedNightInstant(XMLElement status) { heard.add("night instant"); }
			public void onSecuritySystemArmedVacation(XMLElement status) { heard.add("vacation"); }
		});
		// Arming must fail while no panel is configured.
		assertFalse(device.processSecurityRequest(Constants.ELK_ARM_TO_NEXT_AWAY_MODE, "1234"));
		assertTrue(device.configureSecuritySystem("panel", new StringBuffer("<panel><zones>4</zones></panel>")));
		await("connected");
		assertEquals("<panel><zones>4</zones></panel>", device.getSecuritySystemConfig("panel"));
		assertTrue(device.getSecuritySystemURLs("panel").contains("panel"));
		assertTrue(device.processSecurityRequest(Constants.ELK_ARM_TO_NEXT_AWAY_MODE, "1234"));
		await("away");
		assertTrue(device.processSecurityRequest(Constants.ELK_ARM_TO_NEXT_STAY_MODE, "1234"));
		await("stay");
		assertTrue(device.processSecurityRequest(Constants.ELK_DISARM_COMMAND, "1234"));
		await("disarmed");
		// Exact equality proves that nothing else, such as a disconnect, was heard, and that the
		// events came in this order.
		assertEquals(java.util.List.of("connected", "away", "stay", "disarmed"), heard);
		// UDControlPoint keeps the last action in a static field, which holds DA after the disarm
		// just sent.
		assertEquals("DA", UDControlPoint.SECURITY_SYSTEM_LAST_ACTION);
	}

	@Test
	public void deliversEnergyEventsAndKeepsEnergyConfigs() throws Exception {
		UDControlPoint.getInstance().addAutoDRListener(new IAutoDRListener() {
			public void onError() { heard.add("dr error"); }
			public void onPriceChange(int price, int level) { heard.add("price " + price + " " + level); }
			public void onDRPending(int version, int events, DateTime when) {
				heard.add("pending " + version + " " + events + " " + (when == null ? null : when.year + "-" + when.month + "-" + when.day));
			}
			public void onElectricityUtilizationChange(float current, float voltage, float power, float energy) {
				heard.add("usage " + current + "A " + voltage + "V " + power + "W " + energy + "kWh");
			}
		});
		UDControlPoint.getInstance().addSystemAlertsListener(new ISystemAlertsListener() {
			public void onElectricityPeakDemandAlert(int usage, int provider) { heard.add("peak " + usage + " " + provider); }
			public void onElectricityMaxUtilizedAlert(int usage) { heard.add("electricity " + usage); }
			public void onGasMaxUtilizedAlert(int usage) { heard.add("gas " + usage); }
			public void onWaterMaxUtilizedAlert(int usage) { heard.add("water " + usage); }
		});
		// NTP time of the pending event; the listener prints year-month-day without padding, which
		// await then matches.
		long when = DateTime.ToNTP(2027, 6, 15, 14, 0, 0);
		// Each line is written to the StandIn's input, which turns it into an event. The awaits
		// below show the mapping: _10 2 to price, 3 to pending, 4 to usage and 1 to error; _9 1 to
		// peak demand, 2 to electricity, 3 to gas and 4 to water.
		standIn.send("event _10 2 - <bPrice>1250</bPrice><cPrice>1800</cPrice>");
		// Here bPrice and cPrice arrive as the pending event's version 3 and event count 2.
		standIn.send("event _10 3 - <bPrice>3</bPrice><cPrice>2</cPrice><when>" + when + "</when>");
		standIn.send("event _10 4 - <total>12.5</total><watts>1500</watts><voltage>120.5</voltage><current>12.25</current>");
		standIn.send("event _10 1 -");
		standIn.send("event _9 1 - <bPrice>1250</bPrice><cPrice>1800</cPrice>");
		standIn.send("event _9 2 - <cUtil>40</cUtil>");
		standIn.send("event _9 3 - <cUtil>41</cUtil>");
		standIn.send("event _9 4 - <cUtil>42</cUtil>");
		await("price 1250 1800");
		await("pending 3 2 2027-6-15");
		// The tags arrive in a different order but are matched by name: current 12.25, voltage
		// 120.5, watts 1500 printed as the float 1500.0, and total 12.5.
		await("usage 12.25A 120.5V 1500.0W 12.5kWh");
		await("dr error");
		await("peak 1250 1800");
		await("electricity 40");
		await("gas 41");
		await("water 42");

		// The cast to Object makes overload resolution choose a constructor other than the String
		// one that parses DIML below.
		assertTrue(device.saveSystemConfigurationFile(ElectricityConfig.ELECTRICITY_CONFIG_FILE, new ElectricityConfig((Object) 1250).toDIML().toString()));
		assertEquals(1250, new ElectricityConfig(new String(device.getSystemConfigurationFile(ElectricityConfig.ELECTRICITY_CONFIG_FILE))).BasePrice);
		AutoDRConfig dr = new AutoDRConfig("http://dr.example/poll?zone=1&tier=2", 30, "meter", "p&w<1>", true);
		assertTrue(device.saveSystemConfigurationFile(AutoDRConfig.AUTO_DR_CONFIG_FILE, dr.toDIML().toString()));
		AutoDRConfig drBack = new AutoDRConfig(new String(device.getSystemConfigurationFile(AutoDRConfig.AUTO_DR_CONFIG_FILE)));
		// Comparing the DIML of the original and the reparsed config checks every field at once,
		// including the & and < characters in the URL and password.
		assertEquals(dr.toDIML().toString(), drBack.toDIML().toString());
		ElectricityMeterConfig meter = new ElectricityMeterConfig("http://meter.example/?a=1&b=2", 15, true, ElectricityMeterConfig.BRULTECH_METER);
		assertTrue(device.saveSystemConfigurationFile(ElectricityMeterConfig.ELECTRICITY_METER_CONFIG_FILE, meter.toDIML().toString()));
		ElectricityMeterConfig meterBack = new ElectricityMeterConfig(new String(device.getSystemConfigurationFile(ElectricityMeterConfig.ELECTRICITY_METER_CONFIG_FILE)));
		assertEquals(meter.toDIML().toString(), meterBack.toDIML().toString());
		ClimateConfig climate = new ClimateConfig();
		climate.LocationID = "90210";
		climate.UnitType = ClimateConfig.CLIMATE_METRIC_UNIT;
		climate.Enabled = true;
		assertTrue(device.saveSystemConfigurationFile(ClimateConfig.CLIMATE_CONFIG_FILE, climate.toDIML().toString()));
		// Each config takes the same path: toDIML, saveSystemConfigurationFile,
		// getSystemConfigurationFile, then the String constructor.
		ClimateConfig climateBack = new ClimateConfig(new String(device.getSystemConfigurationFile(ClimateConfig.CLIMATE_CONFIG_FILE)));
		assertEquals(climate.toDIML().toString(), climateBack.toDIML().toString());
	}
}
