package com.mobile.auth.gatewayauth;

/**
 * Plain stand-in for the one-click phone-number sign-in service (com.mobile.auth.gatewayauth):
 * receives the answer to accelerateLoginPage (fetching the number ahead of the sign-in page).
 */
public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String errorMsg);
}
