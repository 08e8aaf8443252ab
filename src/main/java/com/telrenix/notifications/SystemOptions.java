/*
 * Holds two separate groups of system settings in one class: mail notification options and NTP
 * time sync options. The XML constructor fills either group from whatever tags are present. Each
 * value constructor fills one group and sets isNTP, which decides the group that toDIML writes.
 */
package com.telrenix.notifications;

import nanoxml.XMLElement;
import com.telrenix.resources.errormessages.Errors;

import java.io.StringReader;
import java.util.Vector;

public class SystemOptions {
	
	public String to=null;
	public int htmlRole=2;
	public boolean compactEmail=false;
	public boolean queryOnInit = false;
	public boolean programCatchUp = true;
	/**
	 * 900 by default, kept when the XML has no PGracePeriod tag.
	 */
	public int programGracePeriod = 15*60;
	public String ntpHost = null;
	public boolean isNTPActive = false;
	public boolean ntpEnabled = false;
	public int ntpCheckInterval = 0;
	
	private String conf;
	/**
	 * Set only by the two value constructors. An object read from XML keeps false, so its toDIML
	 * writes the mail group even if the XML held NTP tags.
	 */
	private boolean isNTP =  false;
	
	public SystemOptions(String conf) {
		
		if (conf != null) {
			// Kept before parsing, so even XML that fails to parse is the text that getText and
			// equals compare.
			this.conf = conf;
			XMLElement cfg = new XMLElement();
			try {
				StringReader reader = new StringReader(conf);
				cfg.parseFromReader(reader);
				reader.close();
			} catch (Exception x) {
				Errors.showError(1000, "SystemOptions");
				return;
			}
			if (cfg.getTagName().equals("s:Envelope")) {
				cfg = (XMLElement)cfg.getChildren().elementAt(0); //Body
				cfg = (XMLElement)cfg.getChildren().elementAt(0); //Configuration
			}
			Vector<XMLElement> cfe = cfg.getChildren();
			for (int i=0; i<cfe.size(); i++) {
				XMLElement e = cfe.elementAt(i);

				if (e.getTagName().equals("MailTo")) {
					this.to = e.getContents();
				} else if (e.getTagName().equals("HTMLRole")) {
					// Text that is not an integer throws NumberFormatException out of the
					// constructor, and the same holds for PGracePeriod.
					this.htmlRole = Integer.parseInt(e.getContents());
				} else if (e.getTagName().equals("CompactEmail")) {
					this.compactEmail = e.getContents().equalsIgnoreCase("true");
				} else if (e.getTagName().equals("QueryOnInit")) {
					this.queryOnInit = e.getContents().equalsIgnoreCase("true");
				} else if (e.getTagName().equals("PCatchUp")) {
					this.programCatchUp = e.getContents().equalsIgnoreCase("true");
				} else if (e.getTagName().equals("PGracePeriod")) {
					this.programGracePeriod = Integer.parseInt(e.getContents());
				} else if (e.getTagName().equals("NTPHost")) {
					this.ntpHost = e.getContents();
				}else if (e.getTagName().equals("NTPActive")) {
					this.isNTPActive = e.getContents().equalsIgnoreCase("true");
				} else if (e.getTagName().equals("NTPEnabled")) {
					this.ntpEnabled = e.getContents().equalsIgnoreCase("true");
				} else if (e.getTagName().equals("NTPInterval")) {
					try {
						// Unparsable text is ignored, leaving the interval at 0 or at an earlier
						// NTPInterval value.
						this.ntpCheckInterval = Integer.parseInt(e.getContents());
					} catch(Exception x) {	/* swallow */ }
				}
			}
		}
	}
	
	
	public SystemOptions(String to, boolean compactEmail, boolean queryOnInit, boolean programCatchUp, int programGracePeriod, int htmlRole) {
		this.isNTP = false;
		this.to = to;
		this.compactEmail = compactEmail;
		this.queryOnInit = queryOnInit;
		this.programCatchUp = programCatchUp;
		this.programGracePeriod = programGracePeriod;
		this.htmlRole = htmlRole;
	}
	
	public SystemOptions(String ntpHost, int ntpCheckInterval, boolean ntpEnabled) {
		this.isNTP = true;
		this.ntpHost = ntpHost;
		this.ntpEnabled = ntpEnabled;
		this.ntpCheckInterval = ntpCheckInterval;
	}
	public StringBuffer toDIML() {
		StringBuffer configuration = new StringBuffer("<SystemOptions>");
		if (this.isNTP) {
			// A null or empty host writes no NTPHost tag, so reading the text back leaves ntpHost
			// null.
			if (this.ntpHost != null && !this.ntpHost.equals("")) {
				
				configuration.append("<NTPHost>");
				configuration.append(this.ntpHost);
				configuration.append("</NTPHost>");
			}
			configuration.append("<NTPEnabled>");
			configuration.append(this.ntpEnabled==true ? "true" : "false");
			configuration.append("</NTPEnabled>");
			
			configuration.append("<NTPInterval>");
			configuration.append(this.ntpCheckInterval);
			configuration.append("</NTPInterval>");
			
		} else {
			if (this.to != null && !this.to.equals("")) {
				configuration.append("<MailTo>");
				configuration.append(this.to);
				configuration.append("</MailTo>");
			}
			// A role of 0 or below is left out, so reading such text back gives the default 2:
			// htmlRole 0 writes nothing and returns as 2.
			if (this.htmlRole > 0) {
				configuration.append("<HTMLRole>").append(this.htmlRole).append("</HTMLRole>");
			}
			configuration.append("<CompactEmail>");
			configuration.append(this.compactEmail==true ? "true" : "false");
			configuration.append("</CompactEmail>");
			
			configuration.append("<QueryOnInit>");
			configuration.append(this.queryOnInit==true ? "true" : "false");
			configuration.append("</QueryOnInit>");
			
			configuration.append("<PCatchUp>");
			configuration.append(this.programCatchUp==true ? "true" : "false");
			configuration.append("</PCatchUp>");
			
			configuration.append("<PGracePeriod>");
			configuration.append(this.programGracePeriod);
			configuration.append("</PGracePeriod>");
		}
		configuration.append("</SystemOptions>");
		return configuration;
	}
	
	/**
	 * Compares the raw XML strings; an instance built from values compares its toDIML text.
	 */
	public boolean equals(SystemOptions nc) {

		// A null argument throws NullPointerException. Two objects built from the same values
		// compare equal because both use their toDIML text.
		if (getText().equals(nc.getText())) {
			return true;
		}
		return false;
	}

	/**
	 * The raw XML this instance was read from, or its toDIML text when it was built from values.
	 */
	private String getText() {
		return conf == null ? toDIML().toString() : conf;
	}
}
