/*
 * Static helpers with no shared state: they RSA-encrypt payment fields into Base64 using public
 * keys stored in the app's assets, format amounts as Rupiah text, escape URL text, read device
 * identifiers, run a Luhn check and hex-encode bytes. The CryptRSA methods read an asset holding
 * two serialized BigIntegers, modulus then exponent. encrypt instead goes through getPublic, which
 * parses DER X.509 bytes. The String overloads of ConvertToRupiah and ConvertToRupiah2 parse the
 * text and then call the long versions.
 */
package com.ixvilin.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixvilin.application.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Base64;

public class Util {
	
	/**
	 * Escapes only '+' and '/', so "ab+c/d" becomes "ab%2Bc%2Fd"; '=' and every other character
	 * pass through unchanged.
	 */
	public static String VT_URLEncode(String text){
		text = text.replaceAll("\\+", "%2B");
		text = text.replaceAll("/", "%2F");
		return text;
	}
	
	/**
	 * Encrypts each argument on its own and returns four Base64 strings in the order amount,
	 * payment, bankId, productCode, or returns null if any step throws. PKCS#1 v1.5 padding limits
	 * each plaintext to the modulus length in bytes minus 11, so a longer field makes the whole
	 * call return null.
	 */
	public static String[] CryptRSA(String amount, String payment, String bankId, String productCode, Context ctx) {
		// public key file, key generation in java format
		InputStream fisNoir = null;
		ObjectInputStream ois = null;

		try {
			String output[] = new String[4];
			fisNoir = ctx.getAssets().open("public.key");

			ois = new ObjectInputStream(new BufferedInputStream(fisNoir));
			BigInteger modulus = (BigInteger) ois.readObject();
			BigInteger exponent = (BigInteger) ois.readObject();

			// Get Public Key
			RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pbk = keyFactory.generatePublic(rsaPublicKeySpec);

			// Encrypt
			Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			cip.init(Cipher.ENCRYPT_MODE, pbk);
			// getBytes uses the platform default charset. One cipher can serve all four fields
			// because doFinal leaves it ready for another operation with the same key.
			byte[] encryptedBytes = cip.doFinal(amount.getBytes());
			byte[] encoded = Base64.encode(encryptedBytes);
			output[0] = new String(encoded);
			Log.v("Util.CryptRSA", "output=" + output[0]);
			encryptedBytes = cip.doFinal(payment.getBytes());
			encoded = Base64.encode(encryptedBytes);
			output[1] = new String(encoded);
			Log.v("Util.CryptRSA", "output=" + output[1]);
			encryptedBytes = cip.doFinal(bankId.getBytes());
			encoded = Base64.encode(encryptedBytes);
			output[2] = new String(encoded);
			Log.v("Util.CryptRSA", "output=" + output[2]);
			encryptedBytes = cip.doFinal(productCode.getBytes());
			encoded = Base64.encode(encryptedBytes);
			output[3] = new String(encoded);
			Log.v("Util.CryptRSA", "output=" + output[3]);
			
			ois.close();
			fisNoir.close();

			return output;

		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Same key loading and padding as CryptRSA, but for a single value; it returns null on any
	 * failure.
	 */
	public static String CryptRSAEcash(String amount, Context ctx) {
		// public key file, key generation in java format
		InputStream fisNoir = null;
		ObjectInputStream ois = null;

		try {
			String output;
			fisNoir = ctx.getAssets().open("public_key.der");

			ois = new ObjectInputStream(new BufferedInputStream(fisNoir));
			BigInteger modulus = (BigInteger) ois.readObject();
			BigInteger exponent = (BigInteger) ois.readObject();

			// Get Public Key
			RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pbk = keyFactory.generatePublic(rsaPublicKeySpec);

			// Encrypt
			Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			cip.init(Cipher.ENCRYPT_MODE, pbk);
			byte[] encryptedBytes = cip.doFinal(amount.getBytes());
			byte[] encoded = Base64.encode(encryptedBytes);
			output = new String(encoded);
			Log.v("Util.CryptRSA", "output=" + output);
			
			ois.close();
			fisNoir.close();

			return output;

		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Parses the asset bytes as an X.509 SubjectPublicKeyInfo; available() sets the buffer size
	 * and readFully fills it.
	 */
	private static PublicKey getPublic(String pemFile, Context ctx)
			throws Exception {
		// public key file, key generation in der format
		InputStream fisNoir = ctx.getAssets().open("public_key.der");
		int size = fisNoir.available();
		
		DataInputStream dis = new DataInputStream(fisNoir);
		byte[] keyBytes = new byte[size];
		dis.readFully(keyBytes);
		dis.close();
		
		X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
		KeyFactory kf = KeyFactory.getInstance("RSA");
	 
		return kf.generatePublic(spec);
	}
	
	/**
	 * Unlike the CryptRSA methods, this lets failures reach the caller. The text is encoded as
	 * UTF-8, and NO_WRAP keeps the Base64 output on one line.
	 */
	public static String encrypt(String str, Context ctx) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA");
	 
		PublicKey publicKey = getPublic("", ctx);
	 
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		String encrypted = android.util.Base64.encodeToString(
						cipher.doFinal(str.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
		return new String(encrypted);
	}
	
	/**
	 * Takes three-digit groups from the low end and inserts each one just after the prefix and any
	 * minus sign, so each higher group lands in front. For 1005, group 5 gives "Rp.5", then the
	 * padding ".00" gives "Rp..005", then group 1 gives "Rp.1.005", which ends as "Rp.1.005,-".
	 * The highest group gets no padding.
	 */
	public static String ConvertToRupiah(Context ctx, long amount) {
		if (amount == 0L)
			return ctx.getResources().getString(R.string.str_free);
		int offset = "Rp.".length();
		StringBuilder builder = new StringBuilder("Rp.");
		// Long.MIN_VALUE is still negative after negation, so the loop is skipped and the result
		// is "Rp.-,-".
		if (amount < 0L) {
			offset++;
			builder.append("-");
			amount *= -1L;
		}
		for (; amount > 0L; amount /= 1000L) {
			int part = (int) (amount % 1000L);
			builder.insert(offset, part);
			if (amount >= 1000L) {
				if (part < 10)
					builder.insert(offset, ".00");
				else if (part < 100)
					builder.insert(offset, ".0");
				else
					builder.insert(offset, '.');
			}
		}

		builder.append(",-");
		return builder.toString();
	}
	
	/**
	 * Same grouping as ConvertToRupiah, except that zero gives "Rp.0,-" instead of the str_free
	 * resource.
	 */
	public static String ConvertToRupiah2(Context ctx, long amount) {
		int offset = "Rp.".length();
		StringBuilder builder = new StringBuilder("Rp.");
		if (amount < 0L) {
			offset++;
			builder.append("-");
			amount *= -1L;
		}
		if (amount == 0) {
			offset++;
			builder.append("0");
			amount *= -1L;
		}
		for (; amount > 0L; amount /= 1000L) {
			int part = (int) (amount % 1000L);
			builder.insert(offset, part);
			if (amount >= 1000L) {
				if (part < 10)
					builder.insert(offset, ".00");
				else if (part < 100)
					builder.insert(offset, ".0");
				else
					builder.insert(offset, '.');
			}
		}

		builder.append(",-");
		return builder.toString();

	}
	
	/**
	 * Null or non-numeric text makes parseLong throw NumberFormatException, which yields the
	 * str_free resource.
	 */
	public static String ConvertToRupiah(Context ctx, String amount) {
		long number = 0L;
		try {
			number = Long.parseLong(amount);
		} catch(NumberFormatException nfe) {
			return ctx.getResources().getString(R.string.str_free);
		}
		
		return ConvertToRupiah(ctx, number);
	}
	
	/**
	 * Unparsable text returns a bare "0", without the prefix and suffix that numbers get.
	 */
	public static String ConvertToRupiah2(Context ctx, String amount) {
		long number = 0L;
		try {
			number = Long.parseLong(amount);
		} catch(NumberFormatException nfe) {
			return "0";
		}
		
		return ConvertToRupiah2(ctx, number);
	}
	
	/**
	 * Form-encodes with UTF-8, so a space becomes '+' and '/' becomes "%2F"; the empty string
	 * comes back only if the charset is rejected.
	 */
	public static String convertURL(String str)
    {
		String encoded = "";
        try
        {
            encoded = java.net.URLEncoder.encode(str, "UTF-8");
        }
        catch(UnsupportedEncodingException e) { }
        return encoded;
    }
	
	public static String getAndroidID(Context context)
    {
        String pADID = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
        Log.v("Util", "ANDROIDID " + pADID);
        return pADID;
    }

    public static String getImsi(Context context, TelephonyManager manager)
    {
        String pIMSI;
        if("ANDROID".equals("ANDROID"))
            pIMSI = manager.getSubscriberId() + "-0011";
        else
            pIMSI = manager.getDeviceId();
        Log.v("Util", "IMSI " + pIMSI);
        return pIMSI;
    }

    public static String getImei(TelephonyManager manager)
    {
        return manager.getDeviceId();
    }

	// Luhn checksum over a 16-digit card number
	public static boolean isValidVisaNumber(String number)
    {
        boolean valid = false;
        if(number != null && number.length() == 16)
        {
            // Row 1 holds each doubled digit with its two digits summed, so 7 gives 14 and then 5.
            // That row is used for every second digit counting from the right end.
            int sumTable[][] = {
                {
                    0, 1, 2, 3, 4, 5, 6, 7, 8, 9
                }, {
                    0, 2, 4, 6, 8, 1, 3, 5, 7, 9
                }
            };
            int sum = 0;
            int flip = 0;
            for(int index = number.length() - 1; index >= 0; index--)
            {
                int digit = number.charAt(index) - 48;
                // Any non-digit character ends the check with false, and so does a null input or a
                // length other than 16.
                if(digit < 0 || digit > 9)
                    return valid;
                int nextFlip = flip + 1;
                sum += sumTable[flip & 1][digit];
                flip = nextFlip;
            }

            // "4111111111111111" sums to 8 + 7×2 + 8 = 30, a multiple of 10, so it is valid.
            if(sum % 10 != 0)
                valid = false;
            else
                valid = true;
        }
        return valid;
    }

	public static String toHex(byte[] bytes)
    {
        return toHex(bytes, 0, bytes.length);
    }

    /**
     * Emits two lowercase hex digits per byte over [offset, offset + length). Masking with 0xff
     * stops sign extension, and a zero high nibble gets a leading '0', so 0x0A gives "0a".
     */
    public static String toHex(byte[] bytes, int offset, int length)
    {
        StringBuilder builder = new StringBuilder(length * 2);
        int end = length + offset;
        for(int index = offset; index < end; index++)
        {
            if((bytes[index] & 0xf0) == 0)
                builder.append('0');
            builder.append(Integer.toHexString(bytes[index] & 0xff));
        }
        return builder.toString();
    }
}
