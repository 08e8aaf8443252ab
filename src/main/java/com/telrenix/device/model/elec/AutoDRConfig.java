/*
 * Holds the settings for a polled demand-response service: a URL, a polling interval, credentials
 * and an enabled flag. The settings come either from an XML string, read child by child in the
 * first constructor, or from explicit values. toDIML writes them back as an AutoDRConfig element
 * whose child tags match the names the parser looks for, so its output can be read in again.
 */
package com.telrenix.device.model.elec;

import nanoxml.XMLElement;
import com.telrenix.common.xml.UDXmlParser;
import com.telrenix.resources.errormessages.Errors;

import java.io.StringReader;
import java.util.Vector;

public class AutoDRConfig {
	
	public String URL=null;
	/**
	 * Stays 25 when the XML has no PollingInterval tag, while unparsable text such as "abc" gives
	 * 60 instead.
	 */
	public int PollingInterval=25;
	public String UserID=null;
	public String Password=null;
	public boolean Enabled;
	
	private String conf=null;
	public static String AUTO_DR_CONFIG_FILE = "/CONF/ADR.CFG";
	
	public AutoDRConfig(String conf) {
		
		if (conf != null) {
			this.conf = conf;
			XMLElement cfg = new XMLElement();
			try {
				StringReader reader = new StringReader(conf);
				cfg.parseFromReader(reader);
				reader.close();
			} catch (Exception x) {
				// On any parse failure an error is shown and the constructor returns, leaving
				// every field at its default.
				Errors.showError(1000, "Auto DR Config");
				return;
			}
			// An s:Envelope root is unwrapped by taking the first child twice, so the settings
			// element must be the first child of the first child.
			if (cfg.getTagName().equals("s:Envelope")) {
				cfg = (XMLElement)cfg.getChildren().elementAt(0); //Body
				cfg = (XMLElement)cfg.getChildren().elementAt(0); //Configuration
			}
			// Children with unknown tags are ignored, and a repeated tag overwrites the earlier
			// value.
			Vector<XMLElement> cfe = cfg.getChildren();
			for (int i=0; i<cfe.size(); i++) {
				XMLElement e = cfe.elementAt(i);
				if (e.getTagName().equals("Enabled")) {
					this.Enabled = e.getContents().equalsIgnoreCase("true");
				} else if (e.getTagName().equals("URL")) {
					this.URL = e.getContents();
				} else if (e.getTagName().equals("PollingInterval")) {
					try {
						this.PollingInterval = Integer.parseInt(e.getContents());
					} catch (Exception z) {
						this.PollingInterval = 60;
					}
				} else if (e.getTagName().equals("UserID")) {
					this.UserID = e.getContents();
				} else if (e.getTagName().equals("Password")) {
					this.Password = e.getContents();
				}
			}
		}
	}
	
	public AutoDRConfig(String URL, int PollingInterval, String UserID, String Password, boolean Enabled) {
		this.PollingInterval = PollingInterval;
		this.URL = URL;
		this.UserID = UserID;
		this.Password = Password;
		this.Enabled = Enabled;
	}
	
	public StringBuffer toDIML() {
		StringBuffer configuration = new StringBuffer("<AutoDRConfig>");
		
		configuration.append("<URL>");
		if (URL != null) {
			configuration.append(UDXmlParser.encode(URL));
		}
		configuration.append("</URL>");
		
		configuration.append("<PollingInterval>");
		configuration.append(PollingInterval);
		configuration.append("</PollingInterval>");
		
		configuration.append("<UserID>");
		if (UserID != null) {
			configuration.append(UDXmlParser.encode(UserID));
		}
		configuration.append("</UserID>");
		
		configuration.append("<Password>");
		if (Password != null) {
			configuration.append(UDXmlParser.encode(Password));
		}
		configuration.append("</Password>");
		
		configuration.append("<Enabled>");
		configuration.append(Enabled==true ? "true" : "false");
		configuration.append("</Enabled>");

		configuration.append("</AutoDRConfig>");
		return configuration;
	}
}
