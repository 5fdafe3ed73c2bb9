// Plain stand-in for the device's OAID service (the anonymous advertising id that the device's
// system service hands out), a device part that can't be had here. It answers this device's id: a
// random one made on the first request and kept in the device's secure settings, the same after.
package com.lorlenix.standin;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class OaidService {
    private static final String KEY = "standin_oaid";

    public static synchronized String getOaid(Context context) {
        String oaid = Settings.Secure.getString(context.getContentResolver(), KEY);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            Settings.Secure.putString(context.getContentResolver(), KEY, oaid);
        }
        return oaid;
    }
}
