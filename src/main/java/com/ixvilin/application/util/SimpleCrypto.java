package com.ixvilin.application.util;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
	// AES/ECB/PKCS5Padding with a 128-bit key: the first 16 bytes of SHA-256 over the UTF-8 key
	// text. The backend encrypts the login token the same way.
	public static byte[] decrypt(String key, byte[] encrypted) throws Exception {
		byte[] raw = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
		return cipher.doFinal(encrypted);
	}
}
