// Plain stand-in for the aggregation framework's request paths, relative to DcHttp's base URL.
package com.obnetia.framework.funHttp.httputil;

public class HttpContract {
    // Checks the channel login (uid, userToken) and answers the framework login.
    public static String SDK_AUTHLOGIN = "sdk/authlogin";
    // Creates the framework order for a payment.
    public static String SDK_CREATE_ORDER = "sdk/order/create";
    // Records an event.
    public static String SDK_EVENT = "sdk/event";
}
