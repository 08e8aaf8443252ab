/*
 * Parses a status XML body into three integers, which stay 0 unless a matching tag is found. A
 * body wrapped in s:Envelope is first unwrapped to the first child of its first child, and the
 * Stat, NumRemainingOps and DelayBetweenOps children are then read.
 */
package com.telrenix.device.model;

import nanoxml.XMLElement;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

public class SystemStatus {

	private int status = 0;
	private int numRemainingOps = 0;
	private int delayBetweenOps = 0;
	
	@SuppressWarnings("unchecked")
	public SystemStatus(String body) {
		XMLElement sysStatus = new XMLElement();
		StringReader reader = new StringReader(body);
		try {
			sysStatus.parseFromReader(reader);
			if(sysStatus.getTagName().equals("s:Envelope")){
				// Both steps take elementAt(0), so the wanted element must be the first child at
				// each level.
				sysStatus = (XMLElement)sysStatus.getChildren().elementAt(0);
				sysStatus = (XMLElement)sysStatus.getChildren().elementAt(0);
			}
			Vector children = sysStatus.getChildren();
			Enumeration<XMLElement> e = children.elements();
			while(e.hasMoreElements()) {
				XMLElement child =  e.nextElement();
				if (child.getTagName().equals("Stat")) {
					// Tags are matched exactly, and unknown tags are skipped.
					status =  Integer.parseInt(child.getContents());
				} else if (child.getTagName().equals("NumRemainingOps")) {
					numRemainingOps =  Integer.parseInt(child.getContents());
				} else if (child.getTagName().equals("DelayBetweenOps")) {
					delayBetweenOps =  Integer.parseInt(child.getContents());
				}
			}
		} catch (Exception e) {
			// Errors are only printed. Fields parsed before the failure keep their values, and the
			// rest stay 0.
			e.printStackTrace();
		}
	}

	public int getDelayBetweenOps() {
		return delayBetweenOps;
	}

	public int getNumRemainingOps() {
		return numRemainingOps;
	}

	public int getStatus() {
		return status;
	}
	
	
}
