// Plain stand-in for the aggregation framework's platform configuration: key/value data its caller
// sets (e.g. "xappId", "xappSecret", "Game_Type", "JYSL_GAME_PKG", "JYSL_BASE_URL").
package com.obnetia.framework.util;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static PlatformConfig sInstance;
    private final Map<String, String> mData = new HashMap<>();

    private PlatformConfig() {
    }

    public static synchronized PlatformConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformConfig();
        }
        return sInstance;
    }

    public synchronized void setData(String key, String value) {
        mData.put(key, value);
    }

    /** The value set for key, or defValue when none was set. */
    public synchronized String getData(String key, String defValue) {
        String value = mData.get(key);
        return value != null ? value : defValue;
    }
}
