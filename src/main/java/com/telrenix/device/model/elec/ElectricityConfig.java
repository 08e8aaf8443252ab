/*
 * Holds one integer base price, read from XML or given directly, and written back by toDIML as an
 * ElectricityConfig element with a BasePrice child. When reading, an s:Envelope root is first
 * unwrapped to its first grandchild.
 */
package com.telrenix.device.model.elec;

import nanoxml.XMLElement;
import com.telrenix.resources.errormessages.Errors;

import java.io.StringReader;
import java.util.Vector;

public class ElectricityConfig {
	
	public int BasePrice = 0;
	
	private String conf=null;
	public static String ELECTRICITY_CONFIG_FILE = "/CONF/ELEC.CFG";
	
	public ElectricityConfig(String conf) {
		
		if (conf != null) {
			this.conf = conf;
			XMLElement cfg = new XMLElement();
			try {
				StringReader reader = new StringReader(conf);
				cfg.parseFromReader(reader);
				reader.close();
			} catch (Exception x) {
				Errors.showError(1000, "Electricity Config");
				return;
			}
			if (cfg.getTagName().equals("s:Envelope")) {
				cfg = (XMLElement)cfg.getChildren().elementAt(0); //Body
				cfg = (XMLElement)cfg.getChildren().elementAt(0); //Configuration
			}
			Vector<XMLElement> cfe = cfg.getChildren();
			for (int i=0; i<cfe.size(); i++) {
				XMLElement e = cfe.elementAt(i);
				if (e.getTagName().equals("BasePrice")) {
					try {
						// An absent tag leaves 0, and so does unparsable text such as "1.5".
						this.BasePrice = Integer.parseInt(e.getContents());
					} catch (Exception x) {
						this.BasePrice = 0;
					}
				}
			}
		}
	}
	
	/**
	 * Any value that is not an Integer fails the cast and gives 0, and a null fails on unboxing
	 * and also gives 0.
	 */
	public ElectricityConfig(Object BasePrice) {
		try {
			this.BasePrice = (Integer)BasePrice;
		} catch (Exception e) {
			this.BasePrice = 0;
		}
	}
	
	public StringBuffer toDIML() {
		StringBuffer configuration = new StringBuffer("<ElectricityConfig>");
		
		configuration.append("<BasePrice>");
		configuration.append(BasePrice);
		configuration.append("</BasePrice>");
		
		configuration.append("</ElectricityConfig>");
		return configuration;
	}
}
