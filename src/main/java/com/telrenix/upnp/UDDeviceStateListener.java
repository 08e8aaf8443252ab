package com.telrenix.upnp;

import nanoxml.XMLElement;

/**
 * Receives device events, connection changes and system status for a proxy device.
 */
public interface UDDeviceStateListener 
{
	public void deviceStateChanged(UDProxyDevice dev, String sevType, String stateVariable, String value, XMLElement xml, boolean intern);
	public void onLine(UDProxyDevice dev);
	public void offLine(UDProxyDevice dev);
	public void systemStatus(UDProxyDevice dev, String status);
}
