package com.lorlenix.wygamesdk.result;

public interface SwitchAccountListener {
    /**
     * Only the logout is reported. Nothing about a following account comes with it.
     */
    void onLogout();
}
