/*
 * Holds one HmacSHA1 key and a Mac bound to it for signing byte arrays. init, run by the
 * constructor and by refresh, replaces both, and key exposes the raw bytes so they can be sent as
 * a session key.
 */
package com.telrenix.security.upnp;

import com.telrenix.resources.errormessages.Errors;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public class UPnPHMAC {
	public byte []key;
	private SecretKey sk;
	private Mac mac;
	
	public UPnPHMAC() {
		init();
	}
	
	private void init() {
		try {
			KeyGenerator kg = KeyGenerator.getInstance(UPnPSecurity.DEFAULT_DEVICE_HMAC_ALGORITHM_JAVA);
			sk = kg.generateKey();
			mac = Mac.getInstance(UPnPSecurity.DEFAULT_DEVICE_HMAC_ALGORITHM_JAVA);
			mac.init(sk);
			key = sk.getEncoded();
		}
		catch(Exception e) {
			Errors.showError (1008, null);
		}
	}
	public byte[] sign (byte[]msg) {
		try {
			// doFinal resets the Mac afterwards, so each call signs msg on its own with nothing
			// carried over from earlier calls.
			return mac.doFinal(msg);
		}
		catch(Exception e) {
			Errors.showError (1009, null);
			return null;
		}
	}
	public void refresh() {
		init();
	}
}
