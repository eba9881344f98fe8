/*
 * Runs the login service end to end as an app would, with Robolectric shadows as the device. The
 * SIM operator and number come from system properties, and the network is a connected cellular
 * one. Every result and monitor event is printed to stdout. Each request is followed by idling the
 * main looper, because results reach a callback only when queued work on that looper runs.
 */
package com.bytedance.sdk.account.platform.onekey;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bytedance.sdk.account.platform.api.IOnekeyLoginService;
import com.bytedance.sdk.account.platform.base.AuthorizeCallback;
import com.bytedance.sdk.account.platform.base.OnekeyLoginErrorResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's part, with Robolectric as the host:
 * mvn -q test -Dtest=OnekeyLoginExample [-Dsim.operator=46001 -Dsim.number=18612345678]
 */
@RunWith(RobolectricTestRunner.class)
public class OnekeyLoginExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The factory throws IllegalStateException when any of these four permissions is missing,
        // so they must be granted before create.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The default 46000 maps to "mobile"; passing 46001 gives "unicom", and an operator
        // outside the table gives "unknown".
        shadowOf(tm).setSimOperator(System.getProperty("sim.operator", "46000"));
        // The masked security_phone comes from this number; in the tests, 13812345678 comes back
        // as 138****5678.
        shadowOf(tm).setLine1Number(System.getProperty("sim.number", "13812345678"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_MOBILE network makes getNetworkStatus print 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        IOnekeyLoginService service = OnekeyLoginServiceFactory.create(app, new OnekeyLoginConfig(
                new OnekeyLoginConfig.CMSettingConfig("example-cm-id", "example-cm-key"),
                new OnekeyLoginConfig.CTSettingConfig("example-ct-key", "example-ct-secret", false, null),
                new OnekeyLoginConfig.CUSettingConfig("example-cu-id", "example-cu-secret"),
                new IOnekeyMonitor() {
                    @Override
                    public void onEvent(String eventName, JSONObject params) {
                        System.out.println("event " + eventName + " " + params);
                    }
                }));

        System.out.println("carrier: " + service.getCarrier());
        System.out.println("network status: " + service.getNetworkStatus());
        service.getPhoneInfo(new Printer("phone info"));
        // Without this idle, the posted phone-info result would still be queued and Printer would
        // print nothing before the next request.
        shadowOf(Looper.getMainLooper()).idle();
        service.getAuthToken(new Printer("token"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Printer implements AuthorizeCallback {
        private final String mWhat;

        Printer(String what) {
            this.mWhat = what;
        }

        @Override
        public void onSuccess(Bundle data) {
            // Bundle.getString gives null for a key that the result lacks, so a field the callback
            // did not receive prints as null.
            System.out.println(mWhat + ": net_type=" + data.getString("net_type")
                    + " security_phone=" + data.getString("security_phone")
                    + " access_token=" + data.getString("access_token"));
        }

        @Override
        public void onError(OnekeyLoginErrorResponse response) {
            System.out.println(mWhat + " error: " + response.platformErrorCode + " " + response.platformErrorMsg
                    + " (net_type=" + response.netType + ", errorType=" + response.errorType + ")");
        }
    }
}
