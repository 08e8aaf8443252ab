/*
 * Holds one AES-128 key, used in CFB mode without padding, and the IV that goes with it. It
 * encrypts outgoing data and decrypts data under an IV the caller supplies. The constructor and
 * refresh both run init, which makes a new key and captures the IV the provider chose. symKey and
 * symIV expose the raw bytes, and every encrypt and decrypt call re-initialises the single shared
 * Cipher.
 */
package com.telrenix.security.upnp;

import com.telrenix.resources.errormessages.Errors;

import java.security.AlgorithmParameters;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class UPnPBulkCipher {
	
	public byte[]symKey;
	public byte[]symIV;
	
	private SecretKey sk;
	private Cipher cipher;
	private AlgorithmParameters params;
	
	public UPnPBulkCipher () {
		init();
	}
	
	/**
	 * Order matters here: the cipher must be initialised for encryption with no IV before
	 * initParams runs. That way the provider generates a random IV that initParams can then read.
	 */
	private void init () {
		try {
			KeyGenerator kg = KeyGenerator.getInstance(UPnPSecurity.BULK_CIPHER_NAME);
			kg.init(UPnPSecurity.BULK_CIPHER_LENGTH);
			sk = kg.generateKey();
			cipher = Cipher.getInstance(UPnPSecurity.BULK_CIPHER_PARAMETERS);
			cipher.init(Cipher.ENCRYPT_MODE, sk);
			initParams();
			symKey = sk.getEncoded();
		}
		catch(Exception e) {
			Errors.showError (1004, null);
		}
		
	}
	
	private void initParams () {
		try {
			params = cipher.getParameters();
			IvParameterSpec sp = params.getParameterSpec(IvParameterSpec.class);
			symIV = sp.getIV();
		} catch (Exception e) {
			Errors.showError (1005, null);
		}
	}
	
	// returns the IV followed by the key
	public byte[] getKeyAndIV (){
		
		// With a 128-bit key and AES's 16-byte IV the result is 32 bytes, and the second loop runs
		// i from 16 to 31, reading symKey[0..15].
		int symKeyLen = symKey.length + symIV.length;
		byte []key = new byte[symKeyLen];
		int i = 0;
		for(i =0; i < symIV.length; i++) key[i] = symIV[i];
		for(i =symIV.length; i < symKeyLen; i++) key[i] = symKey[i-symKey.length];
		return key;
	}
	
	/**
	 * This leaves the shared cipher in decrypt mode, which is harmless because encrypt always
	 * re-initialises it before use.
	 */
	public byte[] decrypt(byte[]cipherText, byte[]iv){
		try {
			cipher.init(Cipher.DECRYPT_MODE,sk, new IvParameterSpec(iv));
			return cipher.doFinal(cipherText);
		}
		catch (Exception e) {
			Errors.showError (1006, null);
			return null;
		}
	}

	/**
	 * With useParams true, the IV captured earlier is reused, so it matches the one handed out by
	 * getKeyAndIV. With false, a fresh IV is generated and symIV is replaced, so callers must read
	 * symIV only after this returns. In CFB with NoPadding the output is the same length as msg.
	 */
	public byte[] encrypt(byte[]msg, boolean useParams){
		try {
			if(useParams) {
				cipher.init(Cipher.ENCRYPT_MODE,sk, params);
			}
			else {
				cipher.init(Cipher.ENCRYPT_MODE,sk);
				params = cipher.getParameters(); 
				IvParameterSpec sp = params.getParameterSpec(IvParameterSpec.class);
				symIV = sp.getIV();
			}
			return cipher.doFinal(msg);
		}
		catch (Exception e) {
			Errors.showError (1007, null);
			return null;
		}
	}
	
	public void refresh() {
		init();
	}
}
