/*
 * Encrypts strings with RSA and PKCS#1 v1.5 padding under one of two embedded public keys and
 * returns the ciphertext as single-line Base64. encrypt uses PUB_KEY and encryptEcash uses
 * PUB_KEY_CASH; each call parses its key afresh through getPublicKeyFromPemFormat.
 */
package com.ixvilin.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Encryption
 */
public class RSAEncryptor {

	/**
	 * Base64 of a DER-encoded X.509 SubjectPublicKeyInfo with no PEM header lines, the form
	 * X509EncodedKeySpec expects.
	 */
	public static final String PUB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6dZbayxqgZBDjyLsy/uKBHA9"+
			"z5Sc8ksQxVFnneEvMWXLHA+3OycT++KBM+QR+miH6EYuM+OJahVapIIk/d52R45RMj5zbzwyJBqTQaJ8aCET0lJYEpQPWHwIMtKGh+m"+
			"3hi176bufzDZ7n4S1k+NGfJlQ5VDsfnTi3oeCROJlZvwIDAQAB";
	
	public static final String PUB_KEY_CASH = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDwpQCsAA+Odr62rL2k7"+
			"uAzO6LSX/Edx+SCaKUKuD0xjnAUeM03NbIavFG5bryQgGhDuvwdpgj56NoULvlmkE0Jx1nLkOlVY0blc0GO9ZWXmyeSNcTJtDwKBEkRN529cwG3xzbo77E7wwj4M/keCepVuW6yA1xGMp4swMqw9qe4zwIDAQAB";

	// Encrypt
	public static String encrypt (String src)
			throws NoSuchPaddingException, InvalidKeySpecException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, NoSuchAlgorithmException {
		
		// PKCS#1 v1.5 allows at most the modulus length minus 11 bytes of input; a longer src
		// makes doFinal throw IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		PublicKey pubKey = getPublicKeyFromPemFormat(PUB_KEY);
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		// src.getBytes uses the platform default charset; NO_WRAP keeps the Base64 on one line.
		String base64 =  new String (Base64.encodeToString(cipher.doFinal(src.getBytes()),Base64.NO_WRAP));
		
		return base64;
	}

	/**
	 * Expects the bare Base64 body, without BEGIN or END lines.
	 */
	private static PublicKey getPublicKeyFromPemFormat(String PEMString)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(PEMString, Base64.NO_WRAP)));
	}

	// Encrypt Ecash
	public static String encryptEcash (String src)
			throws NoSuchPaddingException, InvalidKeySpecException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, NoSuchAlgorithmException {
		
		// Same steps as encrypt but with PUB_KEY_CASH, so the same input-size limit applies.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		PublicKey pubKey = getPublicKeyFromPemFormat(PUB_KEY_CASH);
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		String base64 =  new String (Base64.encodeToString(cipher.doFinal(src.getBytes()),Base64.NO_WRAP));
		
		return base64;
	}

	private static PublicKey getPublicKeyEcashFromPemFormat(String PEMString)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(PEMString, Base64.NO_WRAP)));
	}

}
