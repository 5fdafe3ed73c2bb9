package com.lorlenix.wygamesdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lowercase hex. digest signs request bodies (GzipCodec.sign); md5 and encrypt give the
 * password form the server stores and compares.
 */
public class CryptoUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String digest(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(data);
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[hash[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is present on every Java and Android platform
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String text) {
        return digest(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String md5(String text) {
        return digest(text);
    }

    /**
     * The password as sent to the server and saved in AccountDatabase.
     */
    public static String encrypt(String password) {
        return digest(password);
    }
}
