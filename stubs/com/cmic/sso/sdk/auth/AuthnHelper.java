/*
 * Stand-in for the China Mobile login SDK, whose sign-in gateway cannot be reached here. It
 * answers from the device itself: the number is TelephonyManager.getLine1Number(), masked to the
 * first 3 and last 4 digits; tokens are fresh random strings. Answers are posted to the main
 * looper, like a network reply.
 * Error answers {"resultCode":…,"resultDesc":…}:
 *   "102203" app id or app key missing
 *   "200010" no line number on the SIM
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static AuthnHelper sInstance;

    private Context mContext;
    private long mOverTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthnHelper();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * Request timeout in ms. The stand-in's answers never wait on a gateway, so it is only kept.
     */
    public void setOverTime(long overTime) {
        mOverTime = overTime;
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        JSONObject result = new JSONObject();
        try {
            String number = check(appId, appKey, result);
            if (number != null) {
                result.put("resultCode", "103000");
                result.put("securityphone", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, result);
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        JSONObject result = new JSONObject();
        try {
            String number = check(appId, appKey, result);
            if (number != null) {
                result.put("resultCode", "103000");
                result.put("token", UUID.randomUUID().toString().replace("-", ""));
                result.put("openId", UUID.nameUUIDFromBytes((appId + number).getBytes()).toString());
                result.put("authType", "2");
                result.put("authTypeDes", "gateway");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, result);
    }

    /**
     * The SIM's number, or null after writing the error answer into result.
     */
    private String check(String appId, String appKey, JSONObject result) throws JSONException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result.put("resultCode", "102203");
            result.put("resultDesc", "app id or app key missing");
            return null;
        }
        String number = null;
        try {
            number = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            // Read as no number.
        }
        if (number == null || number.length() < 7) {
            result.put("resultCode", "200010");
            result.put("resultDesc", "no line number on the SIM");
            return null;
        }
        return number;
    }

    private void answer(final TokenListener listener, final JSONObject result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(result);
            }
        });
    }
}
