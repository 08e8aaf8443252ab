package com.telrenix.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES wrapper keyed from a string. Both text conversions use the platform default charset,
 * and the cipher uses the provider's default mode and padding for "DESede".
 */
public class TripleDES {
	
	private SecretKey sk;
	
	public TripleDES(String skey) {		
        try { 
        	// DESedeKeySpec reads 24 bytes. Only the first 24 bytes of the string are used, and
        	// longer input is cut off.
        	byte []key = new byte [24];
        	byte bkey[] = skey.getBytes();
        	int i;
        	for (i= 0; i < bkey.length && i < 24; i++) {
        		key[i] = bkey[i];
        	}
        	// pad short keys with their byte positions
        	if (i < 23) {
        		// Example: a 20-byte string gets the values 20, 21, 22 and 23 at positions 20 to
        		// 23.
        		for(;i<24; i++) {
        			key[i] = (byte)i;
        		}
        	}
        	DESedeKeySpec desKeySpec = new DESedeKeySpec(key);
        	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede"); 
        	sk = keyFactory.generateSecret(desKeySpec); 
        } catch (Exception e) {
        	// On failure sk stays null, so later encrypt and decrypt calls fail and return null.
        	e.printStackTrace();
        }
	}

	public byte [] encrypt (String plainText) {
		try {
			// get a triple DES cipher instance 
			Cipher cipher = Cipher.getInstance("DESede"); 

			// initialize the cipher with the key 
			cipher.init(Cipher.ENCRYPT_MODE, sk); 

			// encrypt the plaintext using the cipher 
			return cipher.doFinal(plainText.getBytes()); 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String decrypt (byte[]encrypted) {
		try {
			// get a triple DES cipher instance 
			Cipher cipher = Cipher.getInstance("DESede"); 
			// initialize the cipher with the key 
			cipher.init(Cipher.DECRYPT_MODE, sk); 
			// decrypt the ciphertext using the cipher 
			return new String(cipher.doFinal(encrypted));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}	
}
