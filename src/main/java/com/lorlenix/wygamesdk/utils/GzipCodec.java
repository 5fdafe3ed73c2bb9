/*
 * Compresses text into a gzip stream whose fixed header bytes are then overwritten with random
 * values, and reads data in that altered form by writing the standard header bytes back before
 * inflating. Both read paths, readResponseBody for an OkHttp body and decodeText for Base64 text,
 * run setGzipHeader and then gzipDecompress, and decode the result as UTF-8. That order matters,
 * because inflating first fails on the random header. sign digests a byte array, then digests that
 * digest joined with the app secret. readResponseBody and decodeText report any failure by
 * printing it and returning null.
 */
package com.lorlenix.wygamesdk.utils;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.config.GameConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.ResponseBody;

public class GzipCodec {

    public static String readResponseBody(ResponseBody response) {

        if (response != null) {
            try {
                // Loads the entire body into memory. A body shorter than eight bytes makes
                // setGzipHeader throw, and the catch turns that into a null result.
                byte[] data = response.bytes();
                data = setGzipHeader(data);
                data = gzipDecompress(data);
                // gzipDecompress returns null when the bytes still do not inflate, and that null
                // falls through to the final return.
                if (data != null) {
                    return new String(data, "UTF-8");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Encodes as UTF-8, as the read paths decode. Empty or null input returns null.
     */
    public static byte[] gzipCompress(String body) {

        // Stays null for an empty body, or when an encoding or stream error is caught below.
        byte[] result = null;

        if (!TextUtils.isEmpty(body)) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gzipOS = new GZIPOutputStream(bos);
                byte[] data = body.getBytes("UTF-8");
                gzipOS.write(data);
                // The gzip stream must be closed before the buffer is read: close finishes
                // deflation and writes the trailer, so calling toByteArray earlier would capture a
                // truncated stream.
                gzipOS.close();
                result = bos.toByteArray();
                bos.flush();
                bos.close();

                // Overwrites header bytes 0 to 2 and 4 to 7 in place. Byte 3, the flag byte, keeps
                // what GZIPOutputStream wrote, and setGzipHeader puts the others back on the
                // reading side.
                result = randomizeGzipHeader(result);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Inflates the whole array into memory in 1024-byte reads. Null input, a header that
     * GZIPInputStream rejects, or truncated data all give null.
     */
    public static byte[] gzipDecompress(byte[] data) {
        byte[] result = null;

        if (data != null) {
            ByteArrayInputStream bis = null;
            GZIPInputStream gzipIS = null;
            try {
                bis = new ByteArrayInputStream(data);
                gzipIS = new GZIPInputStream(bis);
                byte[] buffer = new byte[1024];
                int count;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                //while循环获得解压缩后的数据
                while ((count = gzipIS.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, count);
                }
                gzipIS.close();
                bis.close();
                result = bos.toByteArray();
                bos.flush();
                bos.close();
                return result;
            } catch (IOException e) {
                e.printStackTrace();

                // The normal close calls above were skipped, so the streams are closed here.
                // result is still null, so null is returned.
                if (gzipIS != null) {
                    try {
                        gzipIS.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return result;
    }


    /**
     * Expects Base64 text of the altered form gzipCompress produces. The decoded bytes get their
     * header restored before inflating, and any exception, including one from Base64Codec, yields
     * null.
     */
    public static String decodeText(String text) {
        if (text != null) {
            try {
                byte[] data = Base64Codec.decode(text);
                data = GzipCodec.setGzipHeader(data);
                data = GzipCodec.gzipDecompress(data);
                if (data != null) {
                    return new String(data, "UTF-8");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Edits and returns the same array, not a copy. The array must hold at least eight bytes or
     * indexing throws. It writes the gzip identification and compression-method bytes that
     * GZIPInputStream checks, and zeroes the four time bytes, matching what GZIPOutputStream wrote
     * before randomizeGzipHeader changed them.
     */
    public static byte[] setGzipHeader(byte[] data) {
        if (data == null) {
            return null;
        }
        data[0] = (byte) 0x1f;
        data[1] = (byte) 0x8b;
        data[2] = (byte) 0x08;
        data[4] = (byte) 0x00;
        data[5] = (byte) 0x00;
        data[6] = (byte) 0x00;
        data[7] = (byte) 0x00;
        return data;
    }


    /**
     * Null data gives null. Otherwise the result is a digest of the data's digest string with the
     * secret appended.
     */
    public static String sign(byte[] data) {
        String result = null;
        if (data != null) {
            String value = CryptoUtils.digest(data);
            // When GameConfig.appSecret is empty, the secret falls back to the stored
            // WY_APP_SECRET preference.
            String secret = GameConfig.appSecret;
            if (TextUtils.isEmpty(secret)) {
                secret = SpUtils.getInstance().getString("WY_APP_SECRET");
            }
            result = CryptoUtils.digest(value + secret);
            // An empty final digest is reported as null, the same as null data.
            if (result.equals("")) {
                result = null;
            }
        }
        return result;
    }

    /**
     * A gzip stream is always longer than eight bytes, so these indexes are in range. 255 *
     * Math.random() lies in [0, 255), so each byte becomes 0 to 254. For example, 0.5 gives 127.
     */
    private static byte[] randomizeGzipHeader(byte[] data) {
        if (data == null) {
            return null;
        }
        data[0] = (byte) (255 * Math.random());
        data[1] = (byte) (255 * Math.random());
        data[2] = (byte) (255 * Math.random());
        data[4] = (byte) (255 * Math.random());
        data[5] = (byte) (255 * Math.random());
        data[6] = (byte) (255 * Math.random());
        data[7] = (byte) (255 * Math.random());
        return data;
    }


}
