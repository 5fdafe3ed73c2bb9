package com.lorlenix.wygamesdk.utils;

import android.net.Uri;

/**
 * Query parameters of the SDK's page commands (popup, sidebar, real name ...).
 */
public class UriUtil {

    /**
     * The decoded query parameter, "" when the key is absent or the uri has no query, so callers
     * can compare it with equals directly.
     */
    public static String getParam(Uri uri, String key) {
        // getQueryParameter throws UnsupportedOperationException on an opaque uri such as
        // "mailto:a", hence the check.
        if (uri == null || !uri.isHierarchical()) {
            return "";
        }
        String value = uri.getQueryParameter(key);
        return value == null ? "" : value;
    }
}
