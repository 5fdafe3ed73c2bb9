package com.mobile.auth.gatewayauth;

/**
 * Plain stand-in for the one-click phone-number sign-in service (com.mobile.auth.gatewayauth):
 * receives the service's answers as TokenRet JSON strings.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
