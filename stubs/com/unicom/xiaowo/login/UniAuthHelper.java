/*
 * Stand-in for the China Unicom login SDK, whose sign-in gateway cannot be reached here. It
 * answers from the device itself: the number is TelephonyManager.getLine1Number(), masked to the
 * first 3 and last 4 digits; access codes and tokens are fresh random strings, and getToken takes
 * only an access code that getAccesscode issued for the same app id, once. Answers are posted to
 * the main looper, like a network reply.
 * Error answers {"resultCode":…,"resultMsg":…}:
 *   "1" app id or app secret missing
 *   "2" no line number on the SIM
 *   "3" access code not issued for this app id, or already used
 */
package com.unicom.xiaowo.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UniAuthHelper {
    private static UniAuthHelper sInstance;

    private Context mContext;
    /**
     * Access code to the app id and number it was issued for; removed when getToken takes it.
     */
    private final Map<String, String[]> mIssuedCodes = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UniAuthHelper() {
    }

    public static synchronized UniAuthHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UniAuthHelper();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void getAccesscode(String appId, String appSecret, ResultListener listener) {
        JSONObject result = new JSONObject();
        try {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                error(result, "1", "app id or app secret missing");
            } else {
                String number = null;
                try {
                    number = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                } catch (SecurityException e) {
                    // Read as no number.
                }
                if (number == null || number.length() < 7) {
                    error(result, "2", "no line number on the SIM");
                } else {
                    String accessCode = UUID.randomUUID().toString().replace("-", "");
                    synchronized (mIssuedCodes) {
                        mIssuedCodes.put(accessCode, new String[]{appId, number});
                    }
                    JSONObject data = new JSONObject();
                    data.put("mobile", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
                    data.put("accessCode", accessCode);
                    success(result, data);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, result);
    }

    public void getToken(String appId, String appSecret, String accessCode, ResultListener listener) {
        JSONObject result = new JSONObject();
        try {
            String[] issued;
            synchronized (mIssuedCodes) {
                issued = mIssuedCodes.get(accessCode);
                if (issued != null && issued[0].equals(appId)) {
                    mIssuedCodes.remove(accessCode);
                }
            }
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                error(result, "1", "app id or app secret missing");
            } else if (issued == null || !issued[0].equals(appId)) {
                error(result, "3", "access code not issued for this app id, or already used");
            } else {
                JSONObject data = new JSONObject();
                data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                data.put("expires_in", 3600);
                data.put("open_id", UUID.nameUUIDFromBytes((appId + issued[1]).getBytes()).toString());
                success(result, data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, result);
    }

    private static void error(JSONObject result, String code, String msg) throws JSONException {
        result.put("resultCode", code);
        result.put("resultMsg", msg);
    }

    private static void success(JSONObject result, JSONObject data) throws JSONException {
        result.put("resultCode", "0");
        result.put("resultMsg", "success");
        result.put("resultData", data);
    }

    private void answer(final ResultListener listener, JSONObject result) {
        final String answer = result.toString();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(answer);
            }
        });
    }
}
