package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorlenix.standin.OaidService;

/**
 * Fetches the device's OAID (the anonymous advertising id of Chinese Android devices) for
 * WyApplication: the device's OAID service answers it, and the answer goes to the updater.
 */
public class OaidHelper {

    // Where the service's answer goes
    private final AppIdsUpdater updater;

    public OaidHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    /**
     * Asks the device's OAID service for the OAID and hands it to the updater.
     */
    public void fetch(Context context) {
        updater.OnIdsAvalid(OaidService.getOaid(context));
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }
}
