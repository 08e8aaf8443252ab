package com.telrenix.dev;

/**
 * Thrown when a non-UD device is addressed.
 */
public class NonUDDeviceException extends Exception {
	/**
	 * A fixed value keeps the serialized form compatible across builds.
	 */
	private static final long serialVersionUID = 8918006769876149408L;
}
