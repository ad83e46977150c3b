/*
 * Encrypts and decrypts strings with AES under a key derived from a fixed static passphrase, and
 * converts between bytes and uppercase hex text. encrypt derives the key, encrypts the text's
 * bytes and returns hex; decrypt parses hex, decrypts with the same derived key and rebuilds the
 * string. Text encrypted under one key branch of getRawKey cannot be decrypted under the other.
 */
package com.veldevel.lib.util;

import android.os.Build;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用于安全相关的工具类
 *
 * @ClassName: SecurityUtil
 */
public class SecurityUtil {

    private static String keyText = "YOUR_ENCRYPTION_KEY";

    public static String encrypt(String cleartext) throws Exception {
        byte[] rawKey = getRawKey(keyText.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    public static String decrypt(String encrypted) throws Exception {
        byte[] rawKey = getRawKey(keyText.getBytes());
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }

    /**
     * On Android N and above the key is the 32-byte SHA-256 digest of the seed, which makes it a
     * 256-bit AES key. Below N a 256-bit AES key is generated from a seeded SHA1PRNG. The two
     * branches yield different keys for the same seed.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return MessageDigest.getInstance("SHA-256").digest(seed);
        }
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        sr.setSeed(seed);
        kgen.init(256, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }


    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // The bare "AES" name uses the provider's default mode and padding, and decrypt relies on
        // the same name so both sides agree.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static String toHex(String txt) {
        // getBytes uses the platform default charset, and fromHex decodes with it.
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    public static byte[] toByte(String hexString) {
        // Each pair of hex characters becomes one byte and an odd trailing character is ignored:
        // "7F80" gives 127 and -128, since 0x80 = 128 narrows to -128. Non-hex characters throw
        // NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    public static String toHex(byte[] buf) {
        // A null array gives an empty string.
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789ABCDEF";
        // Writes the high nibble, then the low one. The 0x0f mask is needed because shifting a
        // negative byte sign-extends, so byte -1 becomes "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
