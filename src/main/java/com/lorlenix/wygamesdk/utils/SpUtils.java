package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences: saved endpoints, skin urls, login marks and the like.
 */
public class SpUtils {

    private static final String FILE_NAME = "wy_sdk_config";

    /**
     * volatile so another thread never sees a half-built instance through the unlocked first
     * check.
     */
    private static volatile SpUtils sInstance;
    private final SharedPreferences sp;

    private SpUtils() {
        // ResUtils.init must have run before the first getInstance.
        sp = ResUtils.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance() {
        if (sInstance == null) {
            synchronized (SpUtils.class) {
                if (sInstance == null) {
                    sInstance = new SpUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the value under its own type; anything that is not a boolean or a number is kept as
     * its string form.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Types are fixed per key. A value put as an Integer must be read as an int, and getLong
        // on it throws ClassCastException.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Double, Short and other types become strings. A null value removes the key, as
            // putString(key, null) does.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background; readers in this process see the value at once.
        editor.apply();
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * "" when nothing is stored under the key.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    /**
     * 0 when nothing is stored under the key.
     */
    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
