package com.lorlenix.wygamesdk.utils;

import android.util.Base64;

/**
 * Base64 text to bytes, for payloads that web pages pass in URL commands (GzipCodec.decodeText).
 */
public class Base64Codec {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
