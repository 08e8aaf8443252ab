/*
 * Keeps the state of one secured control session with a device and builds its XML pieces: the
 * session-setup body, the signed SOAP header and encrypted requests. Callers first supply
 * freshness data through setFreshness and, for level 3, the device key through setDevicePublicKey.
 * createSecuritySession then makes the control point's RSA pair (level 3) and, from level 2 up,
 * two AES ciphers and two HMAC keys, one of each per direction. sign, encrypt and decrypt use
 * those objects, and expire drops them and resets the sequence counter.
 */
package com.telrenix.security.upnp;

import com.telrenix.common.util.Base64;
import com.telrenix.resources.errormessages.Errors;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class UPnPSecurity {
	
	/**
	 * The to/from pairs keep separate keys for each direction; they stay null below level 2 and
	 * after expire.
	 */
	public UPnPBulkCipher encryptionToDevice = null;
	public UPnPBulkCipher encryptionFromDevice = null;
	public UPnPHMAC signatureToDevice = null;
	public UPnPHMAC signatureFromDevice = null;
	public String controlURL = null;
	public String lifetimeSequenceBase = null;
	public KeyPair rsaKeyPair = null;
	public PublicKey devRSAPubKey = null;
	public String devSessionId = null;
	/**
	 * The counter is pre-incremented in sign, so the first header after construction or expire
	 * carries 31.
	 */
	private long sequenceNumber = 0;
	private MessageDigest md = null;
	public boolean isExpired = true;
	
	public static final short NO_SIGNATURE=0;
	public static final short SIGN_WITH_PUBLIC_KEY=1;
	public static final short SIGN_WITH_HMAC_KEY = 2;
	
	public static final String BULK_CIPHER_NAME = "AES";
	public static final String BLOCK_CIPHER_MODE = "CFB";
	public static final String BLOCK_CIPHER_PADDING = "NoPadding";
	public static final String BULK_CIPHER_PARAMETERS = 
		BULK_CIPHER_NAME + '/' + BLOCK_CIPHER_MODE + '/' + BLOCK_CIPHER_PADDING;
	public static final int BULK_CIPHER_LENGTH = 128;		
	public static final String RSA_CIPHER_PARAMETERS = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";	
	public static final String DEFAULT_DEVICE_BULK_ALGORITHM = "AES-128-CFB";
	public static final String DEFAULT_DEVICE_HMAC_ALGORITHM_JAVA = "HmacSHA1";
	public static final String DEFAULT_DIGEST_ALGORITHM_JAVA = "SHA-1";
	public static final String DEFAULT_DEVICE_HMAC_ALGORITHM = "SHA1-HMAC";
	public static final String DEFAULT_PUBLIC_KEY_SIGNATURE_METHOD = "SHA1withRSA";

	public static final short NO_SECURITY = 0;
	public static final short SECURITY_LEVEL_1 = 1;
	public static final short SECURITY_LEVEL_2 = 2;
	public static final short SECURITY_LEVEL_3 = 3;

	public static final long START_SEQUENCE_NUMBER = 30L;
	
	public UPnPSecurity() {
		try {
			md = MessageDigest.getInstance(DEFAULT_DIGEST_ALGORITHM_JAVA);
			sequenceNumber = START_SEQUENCE_NUMBER;
		}
		catch( Exception e) {
			Errors.showError (1010, null);		
		}
	}	

	/**
	 * Returns false without changing state if setFreshness has not supplied both values, or if
	 * level 3 lacks the device public key. Level 1 sets up no keys and only clears isExpired.
	 */
	public boolean createSecuritySession (short securityLevel) {		
		try {
			if(lifetimeSequenceBase == null) return false;
			if(controlURL == null) return false;
			
			if( securityLevel == SECURITY_LEVEL_3 ) {
				if(devRSAPubKey== null) return false;			
				if(!initRSA()) return false;
			}
			
			// Level 3 also passes this test, so it gets the bulk ciphers and HMAC keys in addition
			// to the RSA pair.
			if(securityLevel >= SECURITY_LEVEL_2) {
				encryptionFromDevice= new UPnPBulkCipher();
				encryptionToDevice = new UPnPBulkCipher();
				signatureToDevice = new UPnPHMAC();
				signatureFromDevice = new UPnPHMAC();
			}		
			isExpired = false;
			return true;
		}
		catch (Exception e) {
			Errors.showError (1011, null);
			return false;
		}
	}
	
	/**
	 * The four cipher and HMAC objects must already exist, which createSecuritySession ensures
	 * only at level 2 or 3. A new RSA pair is made here whatever the level.
	 */
	public boolean refresh() {
		encryptionFromDevice.refresh();
		encryptionToDevice.refresh();
		signatureToDevice.refresh();
		signatureFromDevice.refresh();
		if(!initRSA()) return false;
		return true;
	}
	
	private boolean initRSA() {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			rsaKeyPair = kpg.genKeyPair();
			return true;
		}
		catch(Exception e) {
			Errors.showError (1012, null);		
			return false;
		}
	}
	
	/**
	 * Signum 1 reads each decoded big-endian byte array as a positive magnitude, so a first byte
	 * of 0x80 or more is not taken as a negative sign.
	 */
	public boolean setDevicePublicKey(String modulus, String exponent) {
		try {
			BigInteger iExponent = new BigInteger(1, Base64.decode(exponent));
			BigInteger iModulus = new BigInteger(1, Base64.decode(modulus));
		    KeyFactory kf = KeyFactory.getInstance("RSA");
			devRSAPubKey = kf.generatePublic(new RSAPublicKeySpec(
				    iModulus, iExponent));
			return true;			
		}
		catch(Exception e) {
			Errors.showError (1013, null);		
			return false;
		}
	}
	
	public void setFreshness (String lifetimeSequenceBase, String controlURL) {
		this.lifetimeSequenceBase = lifetimeSequenceBase;
		this.controlURL = controlURL;
	}
	
	/**
	 * Unlike setFreshness, this keeps controlURL and records the device's session ID, which sign
	 * places in KeyName for HMAC-signed headers.
	 */
	public void updateSession(String lifetimeSequenceBase, String devSessionId) {
		this.lifetimeSequenceBase = lifetimeSequenceBase;
		this.devSessionId = devSessionId;
	}
	
	/**
	 * Wraps a throwaway bulk cipher's key and IV: under RSA-OAEP with the device key at level 3,
	 * in the clear at level 2, and as the text None otherwise. At level 2 or 3 the session's own
	 * four keys are then encrypted with that throwaway cipher, so createSecuritySession must
	 * already have built them.
	 */
	public StringBuffer getSecuritySessionBody (short securityLevel) {
		try {
			byte []cipherText = null;
			UPnPBulkCipher cipher = new UPnPBulkCipher();
			
			if( securityLevel == SECURITY_LEVEL_3 ) {
				Cipher rsa = Cipher.getInstance(RSA_CIPHER_PARAMETERS);
				rsa.init(Cipher.ENCRYPT_MODE, devRSAPubKey);
				cipherText = rsa.doFinal(cipher.getKeyAndIV());
			}
			else if(securityLevel == SECURITY_LEVEL_2) {
				cipherText = cipher.getKeyAndIV();
			}
			else {
				cipherText = "None".getBytes();
			}
				
			StringBuffer body = new StringBuffer("<EncipheredBulkKey>");
			body.append(Base64.encodeBytes(cipherText));
			body.append("</EncipheredBulkKey><BulkAlgorithm>");
			body.append(DEFAULT_DEVICE_BULK_ALGORITHM);
			body.append("</BulkAlgorithm><CipherText>");

			if(securityLevel >=SECURITY_LEVEL_2) {			
				StringBuffer conf = new StringBuffer("<SessionKeys><Confidentiality><Algorithm>");
				conf.append(DEFAULT_DEVICE_BULK_ALGORITHM);
				conf.append("</Algorithm>");
				conf.append("<KeyToDevice>");
				conf.append(Base64.encodeBytes(encryptionToDevice.symKey));
				conf.append("</KeyToDevice><KeyFromDevice>");
				conf.append(Base64.encodeBytes(encryptionFromDevice.symKey));
				conf.append("</KeyFromDevice></Confidentiality>");
				conf.append("<Signing><Algorithm>");
				conf.append(DEFAULT_DEVICE_HMAC_ALGORITHM);
				conf.append("</Algorithm>");
				conf.append("<KeyToDevice>");
				conf.append(Base64.encodeBytes(signatureToDevice.key));
				conf.append("</KeyToDevice><KeyFromDevice>");
				conf.append(Base64.encodeBytes(signatureFromDevice.key));
				conf.append("</KeyFromDevice></Signing></SessionKeys>");
				// Passing useParams true keeps the IV that getKeyAndIV put in EncipheredBulkKey,
				// so the receiver can decrypt with it.
				body.append(Base64.encodeBytes(cipher.encrypt(conf.toString().getBytes(), true)));
			}
			else {
				body.append("None");
			}
			// The key ID is always the fixed value 1.
			body.append("</CipherText><CPKeyID>1</CPKeyID>");
			return body;
		}
		catch (Exception e) {
			Errors.showError (1014, null);
			return null;
		}
	}
	
	/**
	 * Synchronized because each call increments sequenceNumber and shares the MessageDigest md.
	 * Body and Freshness are each digested with SHA-1, and the signature covers only the
	 * SignedInfo element built from those two digests.
	 */
	public synchronized StringBuffer sign (StringBuffer body, boolean isPubKeySigned, short securityLevel) {
		StringBuffer freshness = new StringBuffer("<Freshness>");
		
		// The public-key form names the element LifetimeSequenceBase; both forms carry the value
		// of lifetimeSequenceBase.
		String seqbase = isPubKeySigned? "LifetimeSequenceBase":"SequenceBase";
		 
		freshness.append('<');
		freshness.append(seqbase);
		freshness.append('>');
		freshness.append(lifetimeSequenceBase);
		freshness.append("</");
		freshness.append(seqbase);
		freshness.append('>');
		
		freshness.append("<SequenceNumber>");
		freshness.append(++sequenceNumber);
		freshness.append("</SequenceNumber>");
		
		freshness.append("<controlURL>");
		freshness.append(controlURL);
		freshness.append("</controlURL></Freshness>");
		
		StringBuffer soapHeader = new StringBuffer("<s:Header><us:SecurityInfo>");
		soapHeader.append(freshness);
		soapHeader.append("<ds:Signature>");
		
		StringBuffer signedInfo = new StringBuffer("<ds:SignedInfo><ds:Reference URI=\"#Body\">");
		signedInfo.append("<ds:DigestValue>");
		
		byte []b = body.toString().getBytes();
		byte []digest = md.digest(b);
		
		signedInfo.append(Base64.encodeBytes(digest));
		signedInfo.append("</ds:DigestValue></ds:Reference><ds:Reference URI=\"#Freshness\"><ds:DigestValue>");
		
		b = freshness.toString().getBytes();
		digest = md.digest(b);
		
		signedInfo.append(Base64.encodeBytes(digest));
		signedInfo.append("</ds:DigestValue></ds:Reference></ds:SignedInfo>");
		soapHeader.append(signedInfo);
		soapHeader.append("<ds:SignatureValue>");
		
		b = getSignature(signedInfo, isPubKeySigned, securityLevel);
		
		soapHeader.append(Base64.encodeBytes(b));
		soapHeader.append("</ds:SignatureValue><ds:KeyInfo>");
		
		if(!isPubKeySigned) {
			soapHeader.append("<KeyName>" + devSessionId + "</KeyName>");
		}
		else {
			// toByteArray gives two's-complement bytes, so a modulus with its top bit set gains a
			// leading zero byte before encoding.
			RSAPublicKey cpPub = (RSAPublicKey) rsaKeyPair.getPublic();
			soapHeader.append("<KeyValue><RSAKeyValue><Modulus>");
			soapHeader.append(Base64.encodeBytes(cpPub.getModulus().toByteArray()));
			soapHeader.append("</Modulus><Exponent>");
			soapHeader.append(Base64.encodeBytes(cpPub.getPublicExponent().toByteArray()));
			soapHeader.append("</Exponent></RSAKeyValue></KeyValue>");
		}
		
		soapHeader.append("</ds:KeyInfo></ds:Signature></us:SecurityInfo></s:Header>");
		
		return soapHeader;
	}	
	
	/**
	 * Public-key signing uses SHA1withRSA with the control point's private key. Otherwise level 1
	 * gets the literal bytes of unsigned, and any other level gets an HMAC-SHA1 with the to-device
	 * key.
	 */
	private byte[]getSignature(StringBuffer signedInfo, boolean isPubKeySigned, short securityLevel) {
		if(isPubKeySigned) {
			try {
				Signature s = Signature.getInstance(DEFAULT_PUBLIC_KEY_SIGNATURE_METHOD);
				s.initSign(rsaKeyPair.getPrivate());
				s.update(signedInfo.toString().getBytes());
				return s.sign();				 
			}
			catch (Exception e) {
				Errors.showError (1015, null);
				return null;
			}
		}
		else if(securityLevel == SECURITY_LEVEL_1) {
			return "unsigned".getBytes();
		}
		else {
			return signatureToDevice.sign(signedInfo.toString().getBytes());
		}
	}
	
	/**
	 * controlURL is kept, so before the next createSecuritySession only a new lifetimeSequenceBase
	 * and, for level 3, a new device key are needed.
	 */
	public boolean expire() {
		encryptionToDevice = null;
		encryptionFromDevice = null;
		signatureToDevice = null;
		signatureFromDevice = null;
		lifetimeSequenceBase = null;
		rsaKeyPair = null;
		devRSAPubKey = null;
		devSessionId = null;
		sequenceNumber = START_SEQUENCE_NUMBER;
		isExpired = true;
		return true;
	}
	
	/**
	 * Encrypting with useParams false gives a fresh IV, and symIV is read afterwards, so InIV
	 * carries that same new IV. This requires a level 2 or 3 session.
	 */
	public StringBuffer encrypt(StringBuffer plainText) {
		StringBuffer out = new StringBuffer("<DeviceKeyID>");
		out.append(devSessionId);
		out.append("</DeviceKeyID><Request>");
		out.append(Base64.encodeBytes(encryptionToDevice.encrypt(plainText.toString().getBytes(), false)));
		out.append("</Request><InIV>");
		out.append(Base64.encodeBytes(encryptionToDevice.symIV));
		out.append("</InIV>");
		return out;
	}
	
	/**
	 * iv is supplied by the caller as the device chose it, and the from-device key does the
	 * decryption.
	 */
	public byte[] decrypt(String cipherText, byte[]iv) {
		try {
			return encryptionFromDevice.decrypt(Base64.decode(cipherText), iv);
		}
		catch (Exception e) {
			Errors.showError (1016, null);
			return null;
		}
	}
}
