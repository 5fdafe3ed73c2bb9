/*
 * Answers connectivity questions from the system ConnectivityManager, obtained through the
 * ResUtils context. When no network is active, both methods return false.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) ResUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission, and it returns null when
        // no network is active.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && ConnectivityManager.TYPE_WIFI == netInfo.getType()) {
            return true;
        }
        return false;
    }


    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) ResUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            // This checks availability, not an established connection, so a network that is still
            // connecting can report true.
            if (info.isAvailable()) {
                info.getTypeName();
                return true;
            }

        }

        return false;
    }

}
