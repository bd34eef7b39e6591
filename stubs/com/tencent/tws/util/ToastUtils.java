// Stand-in for the host's toast helper: a platform Toast.
package com.tencent.tws.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static Toast makeText(Context ctx, int resId, int duration) {
        return Toast.makeText(ctx, resId, duration);
    }
}
