/*
 * Stand-in for the China Telecom login SDK, whose sign-in gateway cannot be reached here. It
 * answers from the device itself: the number is TelephonyManager.getLine1Number(), masked to the
 * first 3 and last 4 digits; access codes are fresh random strings. Answers are posted to the
 * main looper, like a network reply, and each request is logged through init's logger.
 * Error answers {"result":…,"msg":…}:
 *   -10001 requestPreLogin before init
 *   -10002 app key or app secret missing
 *   -10003 no line number on the SIM
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAuth {
    private static CtAuth sInstance;

    private Context mContext;
    private String mAppKey;
    private String mAppSecret;
    private CtAuthLogger mLogger;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private CtAuth() {
    }

    public static synchronized CtAuth getInstance() {
        if (sInstance == null) {
            sInstance = new CtAuth();
        }
        return sInstance;
    }

    public void init(Context context, String appKey, String appSecret, CtAuthLogger logger) {
        mContext = context.getApplicationContext();
        mAppKey = appKey;
        mAppSecret = appSecret;
        mLogger = logger;
    }

    public void requestPreLogin(CtSetting setting, final ResultListener listener) {
        log("requestPreLogin timeouts " + setting.mConnTimeout + "/" + setting.mReadTimeout + "/" + setting.mTotalTimeout);
        JSONObject result = new JSONObject();
        try {
            String number = null;
            if (mContext == null) {
                result.put("result", -10001);
                result.put("msg", "not initialised");
            } else if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
                result.put("result", -10002);
                result.put("msg", "app key or app secret missing");
            } else {
                try {
                    number = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                } catch (SecurityException e) {
                    // Read as no number.
                }
                if (number == null || number.length() < 7) {
                    result.put("result", -10003);
                    result.put("msg", "no line number on the SIM");
                } else {
                    JSONObject data = new JSONObject();
                    data.put("number", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
                    data.put("accessCode", UUID.randomUUID().toString().replace("-", ""));
                    result.put("result", 0);
                    result.put("msg", "success");
                    result.put("data", data);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final String answer = result.toString();
        log("requestPreLogin result " + result.optInt("result"));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(answer);
            }
        });
    }

    private void log(String message) {
        if (mLogger != null) {
            mLogger.log(message);
        }
    }
}
