package com.telrenix.device.model.climate;

import nanoxml.XMLElement;
import com.telrenix.resources.errormessages.Errors;

import java.io.StringReader;
import java.util.Vector;

public class ClimateConfig {

	public static final int CLIMATE_ENGLISH_UNIT = 0;
	public static final int CLIMATE_METRIC_UNIT = 1;
	public static final int CLIMATE_OBSERVATION_TYPE_CITYCODE = 0;
	public static final int CLIMATE_OBSERVATION_TYPE_STATION_ID = 1;
	public static final int CLIMATE_OBSERVATION_TYPE_ZIPCODE = 2;
	public static final int CLIMATE_WEATHERBUG_MODULE = 0;
	
	public static final int CLIMATE_DEFAULT_POLLIING_INTERVAL = 60;
	
	public int UnitType = CLIMATE_ENGLISH_UNIT;
	public int ObservationType = CLIMATE_OBSERVATION_TYPE_CITYCODE;
	public String LocationID;
	public int PollingInterval = CLIMATE_DEFAULT_POLLIING_INTERVAL;
	public boolean Enabled;
	public int ModuleType = CLIMATE_WEATHERBUG_MODULE;
	
	private String conf = null;
	
	/**
	 * A null text leaves all defaults; a parse failure reports error 1000 and returns with the
	 * defaults unchanged.
	 */
	public ClimateConfig(String conf) {
		
		if (conf != null) {
			this.conf = conf;
			
			XMLElement cfg = new XMLElement();
			
			try {
				StringReader reader = new StringReader (conf);
				cfg.parseFromReader(reader);
				reader.close();
			} catch (Exception x) {
				Errors.showError(1000, "Climate Config");
				return;
			}
			
			// read the response
			if (cfg.getTagName().equals("s:Envelope")) {
				// Inside an envelope, the settings are taken from the first child of the
				// envelope's first child, so that wrapper order is assumed.
				cfg = (XMLElement)cfg.getChildren().elementAt(0);
				cfg = (XMLElement)cfg.getChildren().elementAt(0);
			}
			
			Vector<XMLElement> cfe = cfg.getChildren();
			// Tag names are matched case-sensitively and unknown tags are ignored; a repeated tag
			// overwrites the earlier value.
			for (int i=0; i<cfe.size(); ++i) {
				XMLElement e = cfe.elementAt(i);
				if (e.getTagName().equals("Enabled")) {
					// Any case of true enables; every other text, such as yes, disables.
					this.Enabled =  e.getContents().equalsIgnoreCase("true");
				} else if (e.getTagName().equals("LocationID")) {
					this.LocationID = e.getContents();
				} else if (e.getTagName().equals("UnitType")) {
					try {
						this.UnitType = Integer.parseInt(e.getContents());
					} catch (Exception x) {}
				} else if (e.getTagName().equals("PollingInterval")) {
					// A non-numeric value such as abc resets the interval to 60 rather than
					// keeping a value read earlier.
					try {
						this.PollingInterval = Integer.parseInt(e.getContents());
					} catch (Exception z) {
						this.PollingInterval = CLIMATE_DEFAULT_POLLIING_INTERVAL;
					}
				} else if (e.getTagName().equals("ObservationType")) {
					// A bad number here leaves the current value, which is the default unless an
					// earlier tag set it.
					try {
						this.ObservationType = Integer.parseInt(e.getContents());
					} catch (Exception x) {}
				} else if (e.getTagName().equals("ModuleType")) {
					try {
						this.ModuleType = Integer.parseInt(e.getContents());
					} catch (Exception z) {
						this.ModuleType = CLIMATE_WEATHERBUG_MODULE;
					}
				}

			}
		}
	}
	
	public static String CLIMATE_CONFIG_FILE="/CONF/CLIMATE.CFG";

	public ClimateConfig() {}

	/**
	 * Settings are written in fixed order: interval, units, observation type, location, enabled,
	 * module.
	 */
	public StringBuffer toDIML() {
		StringBuffer configuration = new StringBuffer("<ClimateConfig>");
		
		configuration.append("<PollingInterval>");
		configuration.append(this.PollingInterval);
		configuration.append("</PollingInterval>");
		
		configuration.append("<UnitType>");
		configuration.append(this.UnitType);
		configuration.append("</UnitType>");
		
		configuration.append("<ObservationType>");
		configuration.append(this.ObservationType);
		configuration.append("</ObservationType>");

		
		configuration.append("<LocationID>");
		configuration.append(this.LocationID);
		configuration.append("</LocationID>");

		configuration.append("<Enabled>");
		configuration.append(this.Enabled?"true":"false");
		configuration.append("</Enabled>");
		
		configuration.append("<ModuleType>");
		configuration.append(this.ModuleType);
		configuration.append("</ModuleType>");
	
		configuration.append("</ClimateConfig>");
		
		return configuration;
	}
	
}
