package com.mobile.auth.gatewayauth;

/**
 * Plain stand-in for the one-click phone-number sign-in service (com.mobile.auth.gatewayauth):
 * the service's log switch. When it is on, PhoneNumberAuthHelper logs each answer it gives.
 */
public class PnsReporter {
    private boolean loggerEnable = false;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }

    boolean isLoggerEnable() {
        return loggerEnable;
    }
}
