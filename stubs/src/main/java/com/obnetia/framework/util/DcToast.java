// Plain stand-in for the aggregation framework's toast helper.
package com.obnetia.framework.util;

import android.content.Context;
import android.widget.Toast;

public class DcToast {

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
