package com.telrenix.notifications;

import nanoxml.XMLElement;
import com.telrenix.common.xml.UDXmlParser;
import com.telrenix.resources.errormessages.Errors;

import java.io.StringReader;
import java.util.Vector;

/**
 * Holds SMTP settings. The raw XML is kept in conf so that equals can compare configurations.
 */
public class SMTPConfig {
	
	public String SMTPServer=null;
	public int SMTPPort=25;
	public String SMTPUID=null;
	public String SMTPPWD=null;
	public String SMTPFrom=null;
	public boolean useDefault;
	public boolean useTLS;
	
	private String conf=null;
	
	public SMTPConfig(String conf) {
		
		if (conf != null) {
			this.conf = conf;
			XMLElement cfg = new XMLElement();
			try {
				StringReader reader = new StringReader(conf);
				cfg.parseFromReader(reader);
				reader.close();
			} catch (Exception x) {
				Errors.showError(1000, "SMTPConfig");
				return;
			}
			// The root may be a SOAP envelope, and its first child's first child is taken as the
			// configuration.
			if (cfg.getTagName().equals("s:Envelope")) {
				cfg = (XMLElement)cfg.getChildren().elementAt(0); //Body
				cfg = (XMLElement)cfg.getChildren().elementAt(0); //Configuration
			}
			Vector<XMLElement> cfe = cfg.getChildren();
			for (int i=0; i<cfe.size(); i++) {
				XMLElement e = cfe.elementAt(i);
				if (e.getTagName().equals("UseDefaultSMTP")) {
					// useDefault is read from XML but never written by toDIML, and the value
					// constructor does not set it.
					this.useDefault = e.getContents().equalsIgnoreCase("true");
				} else if (e.getTagName().equals("SMTPServer")) {
					this.SMTPServer = e.getContents();
				} else if (e.getTagName().equals("SMTPPort")) {
					try {
						// An unparsable port falls back to 25, the same as the field default.
						this.SMTPPort = Integer.parseInt(e.getContents());
					} catch (Exception z) {
						this.SMTPPort = 25;
					}
				} else if (e.getTagName().equals("SMTPUID")) {
					this.SMTPUID = e.getContents();
				} else if (e.getTagName().equals("SMTPPWD")) {
					this.SMTPPWD = e.getContents();
				} else if (e.getTagName().equals("SMTPFrom")) {
					this.SMTPFrom = e.getContents();
				} else if (e.getTagName().equals("UseTLS")) {
					this.useTLS = e.getContents().equalsIgnoreCase("true");
				}
			}
		}
	}
	
	/**
	 * conf stays null here, so equals compares the toDIML text of such an instance.
	 */
	public SMTPConfig(String SMTPServer, int SMTPPort, String SMTPUID, String SMTPPWD, String SMTPFrom, boolean useTLS) {
		this.SMTPPort = SMTPPort;
		this.SMTPServer = SMTPServer;
		this.SMTPUID = SMTPUID;
		this.SMTPPWD = SMTPPWD;
		this.SMTPFrom = SMTPFrom;
		this.useTLS = useTLS;
	}
	
	/**
	 * Content is escaped, so a password holding "<" or "&" reads back as it was.
	 */
	public StringBuffer toDIML() {
		StringBuffer configuration = new StringBuffer("<SMTPConfig>");
		
		configuration.append("<SMTPServer>");
		if (SMTPServer != null) {
			configuration.append(UDXmlParser.encode(SMTPServer));
		}
		configuration.append("</SMTPServer>");
		
		configuration.append("<SMTPPort>");
		configuration.append(SMTPPort);
		configuration.append("</SMTPPort>");
		
		configuration.append("<SMTPUID>");
		if (SMTPUID != null) {
			configuration.append(UDXmlParser.encode(SMTPUID));
		}
		configuration.append("</SMTPUID>");

		configuration.append("<SMTPPWD>");
		if (SMTPPWD != null) {
			configuration.append(UDXmlParser.encode(SMTPPWD));
		}
		configuration.append("</SMTPPWD>");
		
		configuration.append("<SMTPFrom>");
		if (SMTPFrom != null) {
			configuration.append(UDXmlParser.encode(SMTPFrom));
		}
		configuration.append("</SMTPFrom>");
		
		configuration.append("<UseTLS>");
		configuration.append(useTLS==true ? "true" : "false");
		configuration.append("</UseTLS>");
		
		configuration.append("</SMTPConfig>");
		return configuration;
	}
	
	/**
	 * Two configurations are equal only when their raw XML text is identical (toDIML for one built
	 * from values), so the same settings in different whitespace or tag order compare unequal.
	 */
	public boolean equals(SMTPConfig nc) {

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
