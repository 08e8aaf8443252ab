/*
 * Checked exception that the client's accessors throw while no device is known.
 */
package com.telrenix.client;

public class NoDeviceException extends Exception {

	private static final long serialVersionUID = -561540271397227174L;

	public NoDeviceException() {
	}

	public NoDeviceException(String msg) {
		super(msg);
	}

}
