// Plain stand-in for the aggregation framework's string helper.
package com.obnetia.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    /** Parses a JSON object (org.json accepts {msg:'text'}); null when it is not one. */
    public static JSONObject toJSON(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            DcLogUtil.e("StringUtil", "not a JSON object: " + json);
            return null;
        }
    }
}
