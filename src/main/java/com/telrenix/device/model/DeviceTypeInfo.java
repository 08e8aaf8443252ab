/*
 * Declares a single accessor returning a device type's UDML string.
 */
package com.telrenix.device.model;

public interface DeviceTypeInfo {
	public String getUDML();
}
