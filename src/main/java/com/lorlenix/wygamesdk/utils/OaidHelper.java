package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorlenix.wygamesdk.app.WyApplication;

/**
 * Fetches the device's OAID (the anonymous advertising id of Chinese Android devices) for
 * WyApplication. The id comes only from an OAID provider; no provider ships with this SDK, so the
 * fetch reports the OAID as unsupported and hands out no id. WyGame.init then stops waiting for it
 * after its retries, and WyGame.getWyOaid answers "".
 */
public class OaidHelper {

    /**
     * Reported through WyApplication.getErrorCode: no OAID provider is present.
     */
    public static final int ERROR_NO_PROVIDER = 1;

    // Where a provider's answer would go
    private final AppIdsUpdater updater;

    public OaidHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    /**
     * Asks for the OAID. A provider would answer through the updater; without one the OAID is
     * marked unsupported and the updater is not called.
     */
    public void fetch(Context context) {
        WyApplication.setIsSupportOaid(false, ERROR_NO_PROVIDER);
        Logger.logInfo("OaidHelper", "OAID unsupported: no OAID provider");
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }
}
