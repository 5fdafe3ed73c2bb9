/*
 * Reads and writes small text files in a wysdkdata folder at the root of external storage,
 * creating the folder when needed. Each call also needs the matching GameConfig read or write
 * flag. When the flag is false the folder is still created, but the file is left alone and
 * readFile returns an empty string. Exceptions are printed and not rethrown.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Environment;

import com.lorlenix.wygamesdk.config.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ExternalFileUtils {

    /**
     * Resolved once, when the class loads.
     */
    public static final String sdkDataDir = Environment.getExternalStorageDirectory()+"/wysdkdata";

    public static String readFile(String name) {
        String result;
        try {
            result = "";
            //确保目标目录存在
            if (ensureDirectory(sdkDataDir)) {
                File file = new File(sdkDataDir, name);
                if (GameConfig.readStoragePermitted) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        // The buffer is sized from available() and filled by one read call. The
                        // bytes are decoded with the platform default charset.
                        byte[] bytes = new byte[fileInputStream.available()];
                        fileInputStream.read(bytes);
                        result = new String(bytes);
                    } finally {
                        fileInputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, makes readFile return an empty string instead
            // of throwing.
            result = "";
            e.printStackTrace();
        }

        return result;
    }

    public static void writeFile(String name, String text) {
        try {
            // If the folder cannot be created or writing is not permitted, the call returns
            // without writing.
            if (ensureDirectory(sdkDataDir)) {

                File file = new File(sdkDataDir, name);
                if (GameConfig.writeStoragePermitted) {
                    // Overwrites the whole file using the platform charset; the stream is closed
                    // even if write throws.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        fileOutputStream.write(text.getBytes());
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean isSdCardMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static boolean ensureDirectory(String dest) {
        File destDir = new File(dest);
        if (!destDir.exists()) {//判断目录是否存在
            // mkdir creates only the last path element, so it returns false when the parent is
            // missing. An existing path counts as success even if it is a file.
            return destDir.mkdir();//创建目录
        }
        return true;
    }
}
