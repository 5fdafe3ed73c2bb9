// Plain stand-in for the aggregation framework's partner controller; the plug-in uses only its
// callback type.
package com.obnetia.framework.httpcontroller;

import org.json.JSONObject;

public class PartnerController {

    /** Answer of a framework request: its data, or the failure message. */
    public interface SuccessCallback {
        void onSuccess(JSONObject data);

        void onFaile(String msg);
    }
}
