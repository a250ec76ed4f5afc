/*
 * Triple-DES helpers plus the hex and zero-padding routines they share. encrypt(String, String)
 * builds a fresh key from a caller's hex string on each call and returns hex ciphertext. decrypt
 * and encrypt(byte[]) go through createCipher instead, which uses a static key that init builds
 * once from myEncryptionKey. In both paths hex2bin turns the hex key into bytes, and
 * padKeyToLength fits them to MAX_KEY_LENGTH before DESedeKeySpec. llPadZero shapes plaintext with
 * padLeft and padRight.
 */
package com.ixvilin.utils;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESedeEncryption {

    // Encryption scheme
    public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
    /**
     * Uppercase digit table for bin2hex, indexed by a 4-bit value 0 to 15.
     */
    public static final String hex = "0123456789ABCDEF";
    /**
     * Cached key for createCipher, so decrypt and encrypt(byte[]) share it; null until init runs,
     * and encrypt(String, String) never touches it.
     */
    private static SecretKey key;

    private static final String myEncryptionKey = "YOUR_DESEDE_KEY_HEX";
    /**
     * 24 bytes is the length DESedeKeySpec reads; the field is not final, so changing it alters
     * both key paths.
     */
    public static int MAX_KEY_LENGTH = 24;

    // Initialise key
    private static void init() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        if (key == null) {
            byte[] keyAsBytes = hex2bin(myEncryptionKey);
            // DESedeKeySpec needs at least 24 bytes, so a 16-byte key gets 8 zero bytes appended
            // and a longer key is cut.
            keyAsBytes = padKeyToLength(keyAsBytes, MAX_KEY_LENGTH);
            KeySpec myKeySpec = new DESedeKeySpec(keyAsBytes);
            SecretKeyFactory mySecretKeyFactory = SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME);
            key = mySecretKeyFactory.generateSecret(myKeySpec);
        }
    }

    /**
     * Encrypt with the given hex key, after padding the input to 24 characters.
     */
    public static String encrypt(String unencryptedString, String key) {
        String encryptedString = null;

        if (unencryptedString == null) {
            encryptedString = null;
        } else {
            // A 3-character input "ABC" becomes "03ABC" followed by 19 zeros, 24 characters in
            // all.
            unencryptedString = llPadZero(unencryptedString, 24);

            try {
                byte[] plainText = unencryptedString.getBytes();
                // Eight ASCII digits give 8 bytes, the DES block size.
                String ivp = "12345678";

                Cipher cipher = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);

                // Convert hex 2 bin.
                byte[] keyAsBytes = hex2bin(key);

                // Pad with zeroes.
                keyAsBytes = padKeyToLength(keyAsBytes, MAX_KEY_LENGTH);

                KeySpec myKeySpec = new DESedeKeySpec(keyAsBytes);
                SecretKeyFactory mySecretKeyFactory = SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME);
                // Get Secret Key
                Key seckey = mySecretKeyFactory.generateSecret(myKeySpec);

                byte[] ivBytes = ivp.getBytes();
                IvParameterSpec iv = new IvParameterSpec(ivBytes);
                cipher.init(Cipher.ENCRYPT_MODE, seckey, iv);

                byte[] encryptedText = cipher.doFinal(plainText);
                encryptedString = bin2hex(encryptedText);
                System.out.println("EncryptedString"+encryptedString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encryptedString;
    }

    // Pad key to length.
    private static byte[] padKeyToLength(byte[] key, int len) {
        // New arrays are zero-filled, so missing bytes stay 0 and bytes past len are dropped; a
        // null key throws on key.length.
        byte[] newKey = new byte[len];
        System.arraycopy(key, 0, newKey, 0, Math.min(key.length, len));
        return newKey;
    }

    // Returns the input unchanged
    public static String encrypt(String unencryptedString) {
        return unencryptedString;
    }

    // Decrypt
    public static String decrypt(String encryptedString) {
        String decryptedText = null;
        if (encryptedString == null) {
            decryptedText = null;
        } else{
            try{
                // A null IV takes the no-parameter init branch, using the static key from init.
                Cipher cipher = createCipher(Cipher.DECRYPT_MODE, null);
                // A non-hex character throws IllegalArgumentException from hex2bin, which no catch
                // below handles, so it reaches the caller.
                byte[] encryptedText = hex2bin(encryptedString.toUpperCase());
                byte[] plainText = cipher.doFinal(encryptedText);
                // Returns the plaintext bytes as hex, not as text: plaintext "03" (bytes 0x30,
                // 0x33) comes back as "3033".
                decryptedText = bin2hex(plainText);
            }  catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
            } catch (BadPaddingException e) {
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }
        return decryptedText;

    }

    public static String llPadZero(String value, int length) {
        // Keeps the last two digits of the length with a leading zero: length 5 gives "05", length
        // 123 gives "23".
        String len = padRight(String.valueOf(value.length()), 2, "0");
        // padLeft appends zeros and keeps the first length characters, so text longer than length
        // minus 2 is cut off.
        return padLeft(len + value, length, "0");
    }

    public static byte[] encrypt(byte[] unencrypted) throws GeneralSecurityException {
        return doCipher(unencrypted, Cipher.ENCRYPT_MODE);
    }

    // Create the cipher
    private static Cipher createCipher(int cipherMode, String ivParameter)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeySpecException, InvalidAlgorithmParameterException {
        DESedeEncryption.init();
        Cipher cipher = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);

        if (ivParameter != null) {
            byte[] ivBytes = ivParameter.getBytes();
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            cipher.init(cipherMode, key, iv);
        } else {
            cipher.init(cipherMode, key);
        }
        return cipher;
    }

    // DoCipher
    private static byte[] doCipher(byte[] original, int mode) throws GeneralSecurityException {
        // A fixed IV, so encrypt(byte[]) always uses the same IV with the static key.
        String ivParameter = "12345678";
        Cipher cipher = createCipher(mode, ivParameter);
        return cipher.doFinal(original);
    }

    /**
     * Puts src before size copies of pad and keeps the first size characters: padLeft("AB", 5,
     * "0") gives "AB000".
     */
    public static String padLeft(String src, int size, String pad) {
        StringBuilder dest = new StringBuilder();
        for (int i = 0; i < size; i++) {
            dest.append(pad);
        }
        dest.insert(0, src);
        return dest.substring(0, size);
    }

    /**
     * Puts size copies of pad before src and keeps the last size characters: padRight("7", 2, "0")
     * gives "07".
     */
    public static String padRight(String src, int size, String pad) {
        StringBuilder dest = new StringBuilder();

        for (int i = 0; i < size; i++) {
            dest.insert(0, pad);
        }
        dest.append(src);
        return dest.substring((dest.length() - size), dest.length());
    }

    /**
     * Null or empty input returns null; an odd-length string treats its first digit as a whole
     * byte, so "ABC" gives {0x0A, 0xBC}.
     */
    public static byte[] hex2bin(String m) {
        byte[] r;
        int i = 0, n = 0;
        if (m == null || m.length() == 0) {
            r = null;
        } else {
            if (m.length() % 2 != 0) {
                r = new byte[(m.length() / 2) + 1];
                r[n++] = (byte) hex2bin(m.charAt(i++));
            } else {
                r = new byte[m.length() / 2];
            }
            while (i < m.length()) {
                r[n++] = (byte) ((hex2bin(m.charAt(i)) << 4) | (hex2bin(m.charAt(i + 1))));
                i += 2;
            }
        }
        return r;
    }

    public static int hex2bin(char c) {
        int d;
        if ((c >= '0') && (c <= '9')) {
            d = c - '0';
        } else if ((c >= 'A') && (c <= 'F')) {
            d = c - 'A' + 10;
        } else if ((c >= 'a') && (c <= 'f')) {
            d = c - 'a' + 10;
        } else {
            throw new IllegalArgumentException(
                    "Input string may only contain hex digits, but found '" + c + "'");
        }
        return d;
    }

    public static String bin2hex(byte[] b) {
        String s;
        if (b == null) {
            s = "";
        } else {
            StringBuilder sb = new StringBuilder(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                // Masking after the shift drops sign extension: byte -1 gives nibbles 15 and 15,
                // so "FF".
                sb.append(hex.charAt((b[i] >> 4) & 0x0f)).append(hex.charAt(b[i] & 0x0f));
            }
            s = sb.toString();
        }
        return s;
    }
}
