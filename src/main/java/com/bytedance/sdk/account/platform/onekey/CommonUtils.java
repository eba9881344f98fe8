/*
 * Reports whether the app holds one runtime permission. Only PERMISSION_GRANTED counts; any other
 * result from ContextCompat counts as denied.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

class CommonUtils {

    static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
