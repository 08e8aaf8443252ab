/*
 * Defines the callback interface for security system status, with its event code, connection
 * actions and armed-state codes. Connection callbacks take no arguments, while each armed or
 * disarmed callback receives the raw status XML.
 */
package com.telrenix.device.model;

import nanoxml.XMLElement;

public interface ISecuritySystemChangeListener {
	/**
	 * "_8" continues the underscore event numbering used by IModelChangeListener, so the two sets
	 * of codes do not collide.
	 */
	public static final String UD_SECURITY_SYSTEM_STATUS_EVENT					= "_8";
	/**
	 * Connection actions reuse "0" and "1", so they only apply under this event.
	 */
	public static final String UD_SECURITY_SYSTEM_IS_DISCONNECTED_ACTION		= "0";
	public static final String UD_SECURITY_SYSTEM_IS_CONNECTED_ACTION			= "1";
	
	/**
	 * Status codes are two letters, and the instant variants add a trailing "I".
	 */
	public static final String UD_SECURITY_SYSTEM_STATUS_DISARMED				= "DA";
	public static final String UD_SECURITY_SYSTEM_STATUS_ARMED_AWAY				= "AW";
	public static final String UD_SECURTIY_SYSTEM_STATUS_ARMED_STAY				= "AS";
	public static final String UD_SECURITY_SYSTEM_STATUS_ARMD_STAY_INSTANT		= "ASI";
	public static final String UD_SECURITY_SYSTEM_STATUS_ARMED_NIGHT			= "AN";
	public static final String UD_SECURITY_SYSTEM_STATUS_ARMED_NIGHT_INSTANT	= "ANI";
	public static final String UD_SECURITY_SYSTEM_STATUS_ARMED_VACATION			= "AV";
	
	
	
	public void onSecuritySystemConnected();
	public void onSecuritySystemDisconnected();
	public void onSecuritySystemDisarmed(XMLElement status);
	public void onSecuritySystemArmedAway(XMLElement status);
	public void onSecuritySystemArmedStay(XMLElement status);
	public void onSecuritySystemArmedStayInstant(XMLElement status);
	public void onSecuritySystemArmedNight(XMLElement status); 
	public void onSecuritySystemArmedNightInstant(XMLElement status);
	public void onSecuritySystemArmedVacation(XMLElement status);
}
