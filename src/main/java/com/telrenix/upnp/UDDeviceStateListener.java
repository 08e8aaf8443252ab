/*
 * Callbacks about a UDProxyDevice: a state change with its XMLElement event details, going on or
 * off line, and status strings.
 */
package com.telrenix.upnp;

import nanoxml.XMLElement;

public interface UDDeviceStateListener 
{
	public void deviceStateChanged(UDProxyDevice dev, String control, String action, String node, XMLElement eventInfo, boolean isGroup);
	public void onLine(UDProxyDevice dev);
	public void offLine(UDProxyDevice dev);
	public void systemStatus(UDProxyDevice dev, String status);
}
