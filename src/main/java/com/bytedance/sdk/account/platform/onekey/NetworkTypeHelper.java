/*
 * Turns readings from TelephonyManager and ConnectivityManager into the carrier word and the
 * network status code, plus raw strings for monitor logs. Every method reads the device fresh on
 * each call and nothing is kept between calls, so the results follow SIM and network changes at
 * once.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM's carrier and the network state for OnekeyLoginServiceImpl.
 */
class NetworkTypeHelper {

    /**
     * "mobile", "unicom" or "telecom" from the SIM operator's MCC+MNC, else "unknown".
     */
    static String getCarrierType(Context context) {
        // getSimOperator never returns null, so this String switch cannot throw; an empty code or
        // an unmatched one such as 31026 lands in default.
        switch (getSimOperator(context)) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "mobile";
            case "46001":
            case "46006":
            case "46009":
                return "unicom";
            case "46003":
            case "46005":
            case "46011":
                return "telecom";
            default:
                return "unknown";
        }
    }

    /**
     * 0 no network, 1 cellular, 2 wifi, 3 wifi with mobile data on, -1 when it can't be read.
     */
    static int getNetworkStatus(Context context) {
        try {
            NetworkInfo info = getActiveNetworkInfo(context);
            // No active network, or one that is not connected, counts as 0 before any type check.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            // On wifi the mobile-data switch tells 3 from 2; any other connected type, such as
            // TYPE_MOBILE, gives 1.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.isDataEnabled() ? 3 : 2;
            }
            return 1;
        } catch (Exception e) {
            // Any exception, such as a null system service or a refused read, lands here as -1.
            return -1;
        }
    }

    /**
     * True only for 1 and 3, the states where cellular data is on; wifi alone (2), 0 and -1 all
     * give false.
     */
    static boolean isMobileEnabled(int netStatus) {
        return netStatus == 1 || netStatus == 3;
    }

    /**
     * The raw SIM operator, for the monitor.
     */
    static String getCarrierLog(Context context) {
        return getSimOperator(context);
    }

    /**
     * The active network's type name, for the monitor; "" with none.
     */
    static String getNetTypeLog(Context context) {
        try {
            NetworkInfo info = getActiveNetworkInfo(context);
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    private static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // A missing service or operator becomes "", so callers never see null.
        return operator == null ? "" : operator;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
