package com.telrenix.device.model;

import com.telrenix.upnp.UDProxyDevice;

public class DeviceNodeMap {

	/*****************************************************************
	 * UPNP data
	 *****************************************************************/
	public UDProxyDevice device;
	public String address;

	public DeviceNodeMap(  UDProxyDevice device, String node) {
		this.device = device;
		this.address = node;
	}
	
	public String toString() {
		return address;
	}
	
	/**
	 * Matches only the same device instance, compared by reference, that also holds the given
	 * address.
	 */
	public boolean equals(UDProxyDevice device, String address) {
		if ((this.device == device) && this.address.equals(address)) return true;
		return false;
	}
	
	/**
	 * Compares the stored address with obj, so an entry is equal to itself and to a String holding
	 * its address.
	 */
	public boolean equals(Object obj) {
		return this == obj || address.equals(obj);
	}
	
}
