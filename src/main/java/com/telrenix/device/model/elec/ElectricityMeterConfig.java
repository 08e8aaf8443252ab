/*
 * Holds the settings for polling an electricity meter: a URL, a polling interval, an enabled flag
 * and a meter type code. It is read from the XML children by tag name after unwrapping an
 * s:Envelope, or built from values. toDIML writes the same tag names back.
 */
package com.telrenix.device.model.elec;

import nanoxml.XMLElement;
import com.telrenix.common.xml.UDXmlParser;
import com.telrenix.resources.errormessages.Errors;

import java.io.StringReader;
import java.util.Vector;

public class ElectricityMeterConfig {
	
	public String URL=null;
	public int PollingInterval=25;
	public boolean Enabled;
	/**
	 * Defaults to BRULTECH_METER, whose value is read when the object is built; an unparsable Type
	 * tag also falls back to it.
	 */
	public int Type=ElectricityMeterConfig.BRULTECH_METER;
	
	private String conf=null;
	public static String ELECTRICITY_METER_CONFIG_FILE = "/CONF/ELECMTR.CFG";
	public static int BRULTECH_METER=1;
	
	public ElectricityMeterConfig(String conf) {
		
		if (conf != null) {
			this.conf = conf;
			XMLElement cfg = new XMLElement();
			try {
				StringReader reader = new StringReader(conf);
				cfg.parseFromReader(reader);
				reader.close();
			} catch (Exception x) {
				// A parse failure shows an error and returns with all fields at their defaults.
				Errors.showError(1000, "Electricity Meter Config");
				return;
			}
			if (cfg.getTagName().equals("s:Envelope")) {
				cfg = (XMLElement)cfg.getChildren().elementAt(0); //Body
				cfg = (XMLElement)cfg.getChildren().elementAt(0); //Configuration
			}
			Vector<XMLElement> cfe = cfg.getChildren();
			for (int i=0; i<cfe.size(); i++) {
				XMLElement e = cfe.elementAt(i);
				if (e.getTagName().equals("Enabled")) {
					this.Enabled = e.getContents().equalsIgnoreCase("true");
				} else if (e.getTagName().equals("URL")) {
					this.URL = e.getContents();
				} else if (e.getTagName().equals("PollingInterval")) {
					try {
						// An absent tag keeps 25, and unparsable text gives 60.
						this.PollingInterval = Integer.parseInt(e.getContents());
					} catch (Exception z) {
						this.PollingInterval = 60;
					}
				} else if (e.getTagName().equals("Type")) {
					try {
						this.Type = Integer.parseInt(e.getContents());
					} catch (Exception d) {
						this.Type = BRULTECH_METER;
					}
				}
			}
		}
	}
	
	public ElectricityMeterConfig(String URL, int PollingInterval, boolean Enabled, int Type) {
		this.PollingInterval = PollingInterval;
		this.URL = URL;
		this.Enabled = Enabled;
		this.Type = Type;
	}
	
	public StringBuffer toDIML() {
		// The root is named AutoDRConfig, but the constructor reads only the root's children, so
		// the root name does not keep this text from being read back.
		StringBuffer configuration = new StringBuffer("<AutoDRConfig>");
		
		configuration.append("<URL>");
		if (URL != null) {
			configuration.append(UDXmlParser.encode(URL));
		}
		configuration.append("</URL>");
		
		configuration.append("<PollingInterval>");
		configuration.append(PollingInterval);
		configuration.append("</PollingInterval>");
		
		configuration.append("<Type>");
		configuration.append(Type);
		configuration.append("</Type>");
		
		configuration.append("<Enabled>");
		configuration.append(Enabled==true ? "true" : "false");
		configuration.append("</Enabled>");
		
		configuration.append("</AutoDRConfig>");
		return configuration;
	}
}
