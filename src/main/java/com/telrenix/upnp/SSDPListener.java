/*
 * Callbacks from SSDPClient for multicast announcements and departures, search replies, and the
 * start and end of each UPnP search.
 */
package com.telrenix.upnp;

public interface SSDPListener 
{
	 /**
	  * max_age is -1 when the cache line has no parsable value.
	  */
	 public void newDeviceAnnounced(String uuid, String name, String descURL, int max_age);
	 public void deviceRemoved(String uuid);
	 public void newServiceAnnounced(String uuid, String name, String descURL);
	 public void serviceRemoved(String uuid, String name);
	 public void searchResult(boolean isUDIDevice, String uuid, String descURL);
	 public void setSearching(boolean searching);
}
