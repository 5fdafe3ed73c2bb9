// Replacement for the multi-channel packaging tool's reader, written for this project: the
// packaging tool writes the channel string into the APK's zip comment, and this reads it back.
package com.lorlenix.multiChannelPackageTool;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

public class MCPTool {

    /**
     * Returns the zip comment of the APK as the channel string, or defValue when the APK has no
     * comment or cannot be read. apkPath names the APK to read; null means this app's own
     * package (the only way the SDK calls it).
     */
    public static String getChannelInfo(Context context, String apkPath, String defValue) {
        String path = apkPath != null ? apkPath : context.getPackageCodePath();
        if (path == null) {
            // No APK file (as under Robolectric).
            return defValue;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(path);
            String comment = zipFile.getComment();
            return TextUtils.isEmpty(comment) ? defValue : comment;
        } catch (IOException e) {
            return defValue;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
