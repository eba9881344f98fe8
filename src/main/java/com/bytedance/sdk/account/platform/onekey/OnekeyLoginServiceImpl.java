/*
 * Implements one-tap phone login over three carrier SDKs: AuthnHelper for "mobile", CtAuth for
 * "telecom" and UniAuthHelper for "unicom". getPhoneInfo fetches the phone number the SDK returns
 * and getAuthToken fetches a login token, each for whichever carrier NetworkTypeHelper reports.
 * Both first call getCarrier and getNetworkStatus, which clear the cancel flag and emit monitor
 * events, then pass the network code to a carrier-specific method that runs config, enablement,
 * data and permission checks before calling the SDK. SDK replies become a Bundle or an
 * OnekeyLoginErrorResponse posted through mainHandler, while early check failures call the
 * callback directly. Telecom and unicom phone-info results cache an access code in a field so a
 * following getAuthToken can reuse it, and unicom requests race the SDK listener against a delayed
 * timeout message.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.bytedance.sdk.account.platform.api.IOnekeyLoginService;
import com.bytedance.sdk.account.platform.base.AuthorizeCallback;
import com.bytedance.sdk.account.platform.base.OneLoginCallback;
import com.bytedance.sdk.account.platform.base.OnekeyLoginErrorResponse;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.unicom.xiaowo.login.UniAuthHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance state (cancel flag, unicom timeout flag, cached access codes) that every
 * request through the same instance reads and writes, so overlapping requests on one instance see
 * each other's state.
 */
class OnekeyLoginServiceImpl implements IOnekeyLoginService {
    /**
     * What code of the delayed message armed before each unicom SDK request; if it is handled
     * before a listener removes it, handleCuRequestTimeout reports a timeout and the late SDK
     * result is dropped.
     */
    private static final int MSG_CU_REQUEST_TIME_OUT = 1003;
    /**
     * Set only by handleCuRequestTimeout and cleared by getPhoneInfo, getAuthToken and cancel;
     * while it is true, unicom results that arrive are discarded instead of reaching the callback.
     */
    private boolean mIsCuReqTimeout;
    private Context mApplicationContext;
    private OnekeyLoginConfig.CUSettingConfig mCUSettingConfig;
    private OnekeyLoginConfig.CTSettingConfig mCTSettingConfig;
    private OnekeyLoginConfig.CMSettingConfig mCMSettingConfig;
    private IOnekeyMonitor mMonitor;
    private AuthnHelper mAuthHelper;
    private UniAuthHelper mUniAuthHelper;

    /**
     * Volatile so a write by cancel is seen by SDK listener callbacks too; getCarrier,
     * getNetworkStatus, getAuthToken and getPhoneInfo all clear it, so any of those calls undoes
     * an earlier cancel.
     */
    private volatile boolean isCancel;
    /**
     * Access code from a successful unicom getAccesscode; getAuthToken reuses it to go straight to
     * getToken. It is cleared at the start of each new unicom lookup, on failures, on timeout, on
     * cancel and as soon as getToken answers.
     */
    private String mCUAccessCode;
    /**
     * accessCode from a telecom phone-info pre-login; the next token request returns it without a
     * new SDK call and then clears it, and token-path pre-logins never leave it set.
     */
    private String mCTAccessCode;

    /**
     * Carrier values written to the monitor; getCarrierEvent maps the SDK netType strings onto the
     * first three.
     */
    private static final String CM_EVENT_CARRIER = "china_mobile";
    private static final String CT_EVENT_CARRIER = "china_telecom";
    private static final String CU_EVENT_CARRIER = "china_unicom";
    private static final String OTHERS_EVENT_CARRIER = "others";

    /**
     * Monitor event names; each send event marks the start of an SDK request and the matching
     * response event carries its outcome.
     */
    private static final String GET_CARRIER_EVENT = "one_click_carrier_response";
    private static final String GET_NETWORK_STATUS_EVENT = "one_click_network_response";
    private static final String GET_PHONE_SEND_EVENT = "one_click_number_request_send";
    private static final String GET_PHONE_EVENT = "one_click_number_request_response";
    private static final String GET_TOKEN_SEND_EVENT = "one_click_login_token_send";
    private static final String GET_TOKEN_EVENT = "one_click_login_token_response";

    /**
     * Bound to the main looper, so every posted result reaches the callback on the main thread;
     * message objects are OnekeyResponseCallable pairs of callback and payload.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Second guard after the one in sendOneKeyMessage: results are discarded here while
            // isCancel is set.
            if (isCancel) {
                return;
            }
            OnekeyResponseCallable onekeyResponseCallable = null;
            Object obj = msg.obj;
            if (obj != null && obj instanceof OnekeyResponseCallable) {
                onekeyResponseCallable = (OnekeyResponseCallable) obj;
            }

            // 1011 carries a success Bundle and 1012 an OnekeyLoginErrorResponse; a null callback
            // or a payload of the other type makes the message a no-op.
            switch (msg.what) {
                case 1011:
                    if (onekeyResponseCallable != null && onekeyResponseCallable.mCallback != null && onekeyResponseCallable.response instanceof Bundle) {
                        onekeyResponseCallable.mCallback.onSuccess((Bundle) onekeyResponseCallable.response);
                    }
                    break;

                case 1012:
                    if (onekeyResponseCallable != null && onekeyResponseCallable.mCallback != null && onekeyResponseCallable.response instanceof OnekeyLoginErrorResponse) {
                        onekeyResponseCallable.mCallback.onError((OnekeyLoginErrorResponse) onekeyResponseCallable.response);
                    }
                    break;

                // Reached only when no unicom listener removed the delayed message before it came
                // due.
                case MSG_CU_REQUEST_TIME_OUT:
                    handleCuRequestTimeout(onekeyResponseCallable);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Permissions the constructor requires; checkPermission collects every missing one before
     * failing rather than stopping at the first.
     */
    private static ArrayList<String> neededPermission = new ArrayList<String>(){
        {
            add(Manifest.permission.INTERNET);
            add(Manifest.permission.ACCESS_WIFI_STATE);
            add(Manifest.permission.ACCESS_NETWORK_STATE);
            add(Manifest.permission.CHANGE_NETWORK_STATE);
        }
    };
    /**
     * Keeps the application context so the service does not hold an Activity; a carrier config may
     * be null, which turns later requests for that carrier into sdk_init_error errors instead of
     * failing here.
     */
    OnekeyLoginServiceImpl(Context context, OnekeyLoginConfig onekeyLoginConfig) {
        this.mApplicationContext = context.getApplicationContext();
        this.mCMSettingConfig = onekeyLoginConfig.getCMSettingConfig();
        this.mCTSettingConfig = onekeyLoginConfig.getCTSettingConfig();
        this.mCUSettingConfig = onekeyLoginConfig.getCUSettingConfig();
        this.mMonitor = onekeyLoginConfig.getMonitor();
        // Both helpers are fetched even when their carrier config is null; only the CtAuth setup
        // below depends on config.
        this.mAuthHelper = AuthnHelper.getInstance(mApplicationContext);
        this.mUniAuthHelper = UniAuthHelper.getInstance(this.mApplicationContext);
        this.mIsCuReqTimeout = false;

        // The default timeout is used only when no OnekeySettingManager instance exists.
        long timeout = OnekeySettingManager.instance() != null ? OnekeySettingManager.instance().getCMTimeout() : OnekeySettingManager.DEFAULT_TIMEOUT;

        //移动的超时设置
        mAuthHelper.setOverTime(timeout);

        // CtAuth is initialised only with a telecom config; getCtInfo rejects requests with
        // sdk_init_error when the config is missing, so requestPreLogin is not reached without
        // this init.
        if (mCTSettingConfig != null) {
            // A CTLogger with the configured tag is handed over only when logging is enabled;
            // otherwise the logger argument is null.
            if (mCTSettingConfig.isShowLog()) {
                CtAuth.getInstance().init(
                        mApplicationContext,
                        mCTSettingConfig.mCTAppKey,
                        mCTSettingConfig.mCTAppSecret,
                        new CTLogger(mCTSettingConfig.getLogTag()));
            } else {
                CtAuth.getInstance().init(
                        mApplicationContext,
                        mCTSettingConfig.mCTAppKey,
                        mCTSettingConfig.mCTAppSecret,
                        null);
            }
        }

        // Runs last, so a missing permission aborts construction with IllegalStateException after
        // the SDK setup above has already run.
        checkPermission();
    }

    /**
     * If, say, ACCESS_WIFI_STATE and CHANGE_NETWORK_STATE are both denied, both are collected and
     * the message ends with the list in ArrayList.toString form:
     * [android.permission.ACCESS_WIFI_STATE, android.permission.CHANGE_NETWORK_STATE].
     */
    private void checkPermission(){
        ArrayList<String> needsRequestPermission = new ArrayList<>();
        boolean isLackPermission = false;
        for (String permission : neededPermission){
            if (ContextCompat.checkSelfPermission(mApplicationContext, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                needsRequestPermission.add(permission);
                isLackPermission = true;
            }
        }
        if (isLackPermission) {
            throw new IllegalStateException("please request permission as listed: " + needsRequestPermission.toString());
        }
    }

    /**
     * Checks run in a fixed order, each with its own code: missing config -3, carrier disabled -5,
     * no mobile data when required -6, missing READ_PHONE_STATE when required -7. Only when all
     * pass is the send event logged and AuthnHelper.getPhoneInfo called; every failure uses
     * errorType 1.
     */
    private void getCMPhoneInfo(final int netStatus, final AuthorizeCallback callback) {
        if (mCMSettingConfig == null) {
            // These early failures call onError directly on the caller's thread instead of posting
            // through mainHandler, and are not blocked by sendOneKeyMessage's cancel guard.
            if (callback != null && !isCancel) {
                OnekeyLoginErrorResponse response = getErrorResponse(
                        "-3",
                        "sdk_init_error",
                        "mobile",
                        netStatus,
                        1,
                        null);
                callback.onError(response);
            }

            if (mMonitor != null) {
                JSONObject monitorJson = getMonitorJson(
                        false, "-3", "sdk_init_error",
                        0, CM_EVENT_CARRIER, netStatus, callback);
                mMonitor.onEvent(GET_PHONE_EVENT, monitorJson);
            }
            return;
        }

        if (!OnekeySettingManager.instance().isCMEnable()) {
            postCarrierDisableError(
                    "mobile",
                    netStatus,
                    GET_PHONE_EVENT,
                    1,
                    callback
            );
            return;
        }

        // Decided from the netStatus code read once in getPhoneInfo, not from a fresh network
        // query.
        boolean isHasMobileNet = NetworkTypeHelper.isMobileEnabled(netStatus);

        if (OnekeySettingManager.instance().needCMDataMobile() && !isHasMobileNet) {
            postDataMobileDisableError(
                    "mobile",
                    netStatus,
                    GET_PHONE_EVENT,
                    1,
                    callback
            );
            return;
        }

        if (OnekeySettingManager.instance().needCMPhonePermission()
                && !CommonUtils.hasPermission(mApplicationContext, Manifest.permission.READ_PHONE_STATE)) {
            postNoPermissionError(
                    "mobile",
                    netStatus,
                    GET_PHONE_EVENT,
                    1,
                    callback
            );
            return;
        }

        if (mMonitor != null) {
            mMonitor.onEvent(GET_PHONE_SEND_EVENT, getMonitorJson(CM_EVENT_CARRIER, netStatus, callback));
        }

        // Start of the timed span; durations reported to the monitor run from here to the moment
        // the SDK listener runs.
        final long requestStartTime = System.currentTimeMillis();
        try {
            mAuthHelper.getPhoneInfo(mCMSettingConfig.mCMAppId, mCMSettingConfig.mCMAppKey, new TokenListener() {
                @Override
                public void onGetTokenComplete(JSONObject jsonObject) {
                    long duration = System.currentTimeMillis() - requestStartTime;
                    String platFormErrorCode;
                    String platFormErrorMsg;
                    if (jsonObject != null) {
                        // Success is decided only by the presence of securityphone; resultCode and
                        // resultDesc are read only when that key is absent.
                        if (jsonObject.has("securityphone")) {
                            String securityphone = jsonObject.optString("securityphone");
                            Bundle bundle = new Bundle();
                            // security_phone, net_type and raw_result form the success Bundle;
                            // net_type "mobile" tells the caller which carrier answered.
                            bundle.putString("security_phone", securityphone);
                            bundle.putString("net_type", "mobile");
                            bundle.putString("raw_result", jsonObject.toString());
                            sendOneKeyMessage(1011, new OnekeyResponseCallable(callback, bundle));

                            if (mMonitor != null) {
                                mMonitor.onEvent(GET_PHONE_EVENT, getMonitorJson(true, null, null, duration, CM_EVENT_CARRIER, netStatus, callback));
                            }

                            return;
                        } else {
                            platFormErrorCode = jsonObject.optString("resultCode");
                            platFormErrorMsg = jsonObject.optString("resultDesc");
                        }
                    } else {
                        // A null SDK reply is reported as -1 invalid_response.
                        platFormErrorCode = "-1";
                        platFormErrorMsg = "invalid_response";
                    }

                    long dr =  System.currentTimeMillis() - requestStartTime;
                    postLoginErrorResponse(platFormErrorCode, platFormErrorMsg, "mobile",
                            netStatus, 1, dr, jsonObject, callback);
                }
            });
        } catch (Exception e) {
            // A synchronous throw from the SDK call becomes a posted -1 error whose message is the
            // exception message, which may be null.
            e.printStackTrace();
            long dr =  System.currentTimeMillis() - requestStartTime;
            postLoginErrorResponse("-1", e.getMessage(),
                    "mobile", netStatus, 1,
                    dr, null, callback);
        }
    }

    /**
     * Unlike the mobile and unicom phone-info paths, this one checks only carrier enablement
     * before delegating; there is no mobile-data or permission check.
     */
    private void getCTPhoneInfo(int netStatus, final AuthorizeCallback callback) {
        if (!OnekeySettingManager.instance().isCTEnable()) {
            postCarrierDisableError("telecom", netStatus, GET_PHONE_EVENT, 1, callback);
            return;
        }
        // getCtInfo serves both phone and token requests; the event name picks errorType and
        // whether the cached access code may be returned.
        getCtInfo(GET_PHONE_EVENT, netStatus, callback);
    }

    /**
     * Maps the netType passed to postLoginErrorResponse to a monitor carrier name. Any other
     * netType, including "telecom_v2", gives "".
     */
    private String getCarrierEvent(String netType) {
        switch (netType) {
            case "mobile":
                return CM_EVENT_CARRIER;
            case "telecom":
                return CT_EVENT_CARRIER;
            case "unicom":
                return CU_EVENT_CARRIER;
            default:
                return "";
        }
    }

    /**
     * eventName is expected to be GET_PHONE_EVENT or GET_TOKEN_EVENT; any other value is treated
     * as a token request for errorType (2) and the send event, but never uses the cached access
     * code.
     */
    private void getCtInfo(final String eventName, final int netStatus, final AuthorizeCallback callback) {
        // Returns silently when cancelled, with no callback and no monitor event.
        if (isCancel) {
            return;
        }

        if (mCTSettingConfig == null) {
            if (callback != null && !isCancel) {
                OnekeyLoginErrorResponse response = eventName.equals(GET_PHONE_EVENT) ? getErrorResponse(
                        "-3",
                        "sdk_init_error",
                        "telecom", netStatus, 1, null)
                        : getErrorResponse("-3",
                        "sdk_init_error", "telecom",
                        netStatus, 2, null);
                callback.onError(response);
            }

            if (mMonitor != null) {
                JSONObject monitorJson = getMonitorJson(false, "-3",
                        "sdk_init_error", 0, CT_EVENT_CARRIER, netStatus, callback);
                mMonitor.onEvent(eventName, monitorJson);
            }
            return;
        }
        if (mMonitor != null) {
            if (eventName.equals(GET_PHONE_EVENT)) {
                mMonitor.onEvent(GET_PHONE_SEND_EVENT, getMonitorJson(CT_EVENT_CARRIER, netStatus, callback));
            } else {
                mMonitor.onEvent(GET_TOKEN_SEND_EVENT, getMonitorJson(CT_EVENT_CARRIER, netStatus, callback));
            }
        }

        // Fast path: a token request right after a successful telecom phone-info returns the
        // cached accessCode as access_token with duration 0, then clears it so it is used once.
        if (eventName.equals(GET_TOKEN_EVENT) && !TextUtils.isEmpty(mCTAccessCode)) {
            Bundle bundle = new Bundle();
            bundle.putString("net_type", "telecom_v2");
            bundle.putString("access_token", mCTAccessCode);
            sendOneKeyMessage(1011, new OnekeyResponseCallable(callback, bundle));
            if (mMonitor != null) {
                mMonitor.onEvent(eventName, getMonitorJson(true, null, null, 0, CT_EVENT_CARRIER, netStatus, callback));
            }
            mCTAccessCode = "";
            return;
        }

        // The configured timeout is narrowed to int and passed as each of the three CtSetting
        // arguments.
        int timeout = (int)OnekeySettingManager.instance().getCTTimeout();
        CtSetting ctSetting = new CtSetting(timeout, timeout, timeout);
        final long requestStartTime = System.currentTimeMillis();
        try {
            CtAuth.getInstance().requestPreLogin(ctSetting, new ResultListener() {
                @Override
                public void onResult(String result) {
                    String platFormErrorCode;
                    String platFormErrorMsg;
                    // Cleared before parsing so a failed or malformed pre-login never leaves an
                    // older code behind.
                    mCTAccessCode = "";

                    JSONObject jsonObject = null;
                    long duration = System.currentTimeMillis() - requestStartTime;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            jsonObject = new JSONObject(result);
                            // optInt gives 0 when result is missing, so a reply without a result
                            // key but with data.number is also treated as success.
                            if (jsonObject.optInt("result") == 0) {
                                // The cast throws ClassCastException if data is present but not an
                                // object; the catch below turns that into -1 unknown.
                                JSONObject dataObject = (JSONObject)jsonObject.opt("data");
                                if (dataObject != null && dataObject.has("number")) {
                                    String securityphone = dataObject.optString("number");
                                    mCTAccessCode = dataObject.optString("accessCode");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("security_phone", securityphone);
                                    // telecom_v2 marks results from this pre-login flow; the
                                    // success Bundle carries both the number and the access code.
                                    bundle.putString("net_type", "telecom_v2");
                                    bundle.putString("access_token", mCTAccessCode);
                                    sendOneKeyMessage(1011, new OnekeyResponseCallable(callback, bundle));
                                    // Only a phone-info code is kept for the next getAuthToken.
                                    if (eventName.equals(GET_TOKEN_EVENT)) {
                                        mCTAccessCode = "";
                                    }
                                    if (mMonitor != null) {
                                        mMonitor.onEvent(eventName, getMonitorJson(true, null, null, duration, CT_EVENT_CARRIER, netStatus, callback));
                                    }
                                    return;
                                }
                            }

                            // Reached for a non-zero result or a missing data.number; the numeric
                            // code is turned into a string, so result 1 becomes "1".
                            platFormErrorCode = String.valueOf(jsonObject.optInt("result"));
                            platFormErrorMsg = jsonObject.optString("msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            platFormErrorCode = "-1";
                            platFormErrorMsg = "unknown";
                        }
                    } else {
                        platFormErrorCode = "-1";
                        platFormErrorMsg = "invalid_response";
                    }

                    long dr = System.currentTimeMillis() - requestStartTime;
                    // errorType follows the request kind: 1 for phone info, 2 for token, which
                    // postLoginErrorResponse maps to the matching response event.
                    if (eventName.equals(GET_PHONE_EVENT)) {
                        postLoginErrorResponse(platFormErrorCode, platFormErrorMsg, "telecom_v2", netStatus,
                                1, dr, jsonObject, callback);
                    } else {
                        postLoginErrorResponse(platFormErrorCode, platFormErrorMsg, "telecom_v2", netStatus,
                                2, dr, jsonObject, callback);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            long dr = System.currentTimeMillis() - requestStartTime;
            if (eventName.equals(GET_PHONE_EVENT)) {
                postLoginErrorResponse("-1", e.getMessage(), "telecom_v2",
                        netStatus, 1, dr, null, callback);
            } else {
                postLoginErrorResponse("-1", e.getMessage(), "telecom_v2",
                        netStatus, 2, dr, null, callback);
            }
        }
    }

    /**
     * First stage of a unicom token request when no access code is cached: arms one timer covering
     * both getAccesscode and the getToken call it chains into, and reports its own errors with
     * errorType 3, which getMonitorEvent files under the token event.
     */
    private void getCuAuthAccessCode(final int netStatus, final AuthorizeCallback callback) {
        // Cleared before the request so only a code taken from this call's result is ever stored.
        mCUAccessCode = "";
        if (mCUSettingConfig == null) {
            if (callback != null && !isCancel) {
                OnekeyLoginErrorResponse response = getErrorResponse(
                        "-3",
                        "sdk_init_error", "unicom",
                        netStatus, 3, null);
                callback.onError(response);
            }
            if (mMonitor != null) {
                JSONObject monitorJson = getMonitorJson(false, "-3",
                        "sdk_init_error", 0, CU_EVENT_CARRIER, netStatus, callback);
                mMonitor.onEvent(GET_TOKEN_EVENT, monitorJson);
            }
            return;
        }

        long timeout = OnekeySettingManager.instance().getCUTimeout();
        OnekeyLoginErrorResponse response = getErrorResponse(
                "-8",
                "cu_request_time_out",
                "unicom", netStatus, 3, null);
        // The timeout response is built now with the current netStatus; sendOneKeyMessageDelay
        // arms nothing if the instance is cancelled.
        sendOneKeyMessageDelay(MSG_CU_REQUEST_TIME_OUT, new OnekeyResponseCallable(callback, response), timeout);

        // Passed on to getCuAuthToken, so the token stage's reported duration counts from this
        // first request.
        final long requestStartTime = System.currentTimeMillis();
        try {
            mUniAuthHelper.getAccesscode(mCUSettingConfig.mCUAppId, mCUSettingConfig.mCUAppSecret, new com.unicom.xiaowo.login.ResultListener() {
                @Override
                public void onResult(String result) {
                    String platFormErrorCode;
                    String platFormErrorMsg;

                    JSONObject jsonObject = null;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            jsonObject = new JSONObject(result);
                            // Success needs resultCode "0" and a resultData object holding
                            // accessCode; the code is stored before chaining so the token stage
                            // receives it.
                            if ("0".equals(jsonObject.optString("resultCode"))) {
                                JSONObject dataObject = (JSONObject)jsonObject.opt("resultData");
                                if (dataObject != null && dataObject.has("accessCode")) {
                                    mCUAccessCode = dataObject.optString("accessCode");

                                    // isTimeOut is false because the timer armed above is still
                                    // pending; getToken's listener removes it, so a second timer
                                    // is not armed.
                                    getCuAuthToken(mCUAccessCode, netStatus, requestStartTime, false, callback);
                                    return;
                                }
                            }

                            platFormErrorCode = jsonObject.optString("resultCode");
                            platFormErrorMsg = jsonObject.optString("resultMsg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            platFormErrorCode = "-1";
                            platFormErrorMsg = "unknown";
                        }
                    } else {
                        platFormErrorCode = "-1";
                        platFormErrorMsg = "invalid_response";
                    }
                    // On failure the code is discarded; if the timeout already fired, the callback
                    // has received the timeout error, so this failure is not reported.
                    mCUAccessCode = "";
                    if(mIsCuReqTimeout) {
                        return;
                    }
                    // Removing the pending timer before posting keeps the callback from receiving
                    // both this error and a timeout error.
                    if (mainHandler != null && mainHandler.hasMessages(MSG_CU_REQUEST_TIME_OUT)) {
                        mainHandler.removeMessages(MSG_CU_REQUEST_TIME_OUT);
                    }
                    long dr = System.currentTimeMillis() - requestStartTime;
                    postLoginErrorResponse(platFormErrorCode, platFormErrorMsg, "unicom",
                            netStatus, 3, dr, jsonObject, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Same timer removal for a synchronous SDK throw, which is then reported as -1 with
            // errorType 3.
            if (mainHandler != null && mainHandler.hasMessages(MSG_CU_REQUEST_TIME_OUT)) {
                mainHandler.removeMessages(MSG_CU_REQUEST_TIME_OUT);
            }
            long dr = System.currentTimeMillis() - requestStartTime;
            postLoginErrorResponse("-1", e.getMessage(), "unicom",
                    netStatus, 3, dr, null, callback);
        }
    }


    /**
     * Builds the error object all failure paths share; jsonObject is the parsed SDK reply when
     * there was one and null otherwise.
     */
    private OnekeyLoginErrorResponse getErrorResponse(String platFormErrorCode,
                                                String platFormErrorMsg, String netType,
                                                int netStatus, int errorType, JSONObject jsonObject) {

        OnekeyLoginErrorResponse response = new OnekeyLoginErrorResponse();
        response.netType = netType;
        response.netStatus = netStatus;
        response.platformErrorCode = platFormErrorCode;
        response.platformErrorMsg = platFormErrorMsg;
        response.errorType = errorType;
        response.rawResult = jsonObject;
        return response;
    }


    /**
     * Runs on the main thread when the timer comes due: it sets mIsCuReqTimeout so the unicom
     * listeners drop any later result, discards the cached code and reports the prebuilt -8 error.
     */
    private void handleCuRequestTimeout(OnekeyResponseCallable onekeyResponseCallable) {
        mIsCuReqTimeout = true;
        mCUAccessCode = "";
        if (onekeyResponseCallable != null && onekeyResponseCallable.mCallback != null && onekeyResponseCallable.response instanceof OnekeyLoginErrorResponse) {
            OnekeyLoginErrorResponse response = (OnekeyLoginErrorResponse) onekeyResponseCallable.response;
            onekeyResponseCallable.mCallback.onError(response);
            if (mMonitor != null) {
                // errorType 1 comes from the phone-info timer and maps to the phone event; the
                // token timers use 3, which falls to the token event.
                String eventName = response.errorType == 1 ? GET_PHONE_EVENT : GET_TOKEN_EVENT;
                // The reported duration is the configured timeout, not a measured time: a
                // configured 5000 is logged as duration 5000.
                long duration =  OnekeySettingManager.instance().getCUTimeout();
                mMonitor.onEvent(eventName, getMonitorJson(false,
                        response.platformErrorCode, response.platformErrorMsg,
                        duration, CU_EVENT_CARRIER, response.netStatus, onekeyResponseCallable.mCallback));
            }
        }
    }


    /**
     * 1 if READ_PHONE_STATE is granted, else 0; written as the permission field of every monitor
     * payload.
     */
    private int hasReadPhoneStatePermission() {
        return CommonUtils.hasPermission(mApplicationContext, Manifest.permission.READ_PHONE_STATE) ? 1 : 0;
    }

    /**
     * 运营商未激活埋点回调
     */
    private void postCarrierDisableError(String carrierType, int netStatus, String eventName, int errorType, AuthorizeCallback callback) {
        if (callback != null && !isCancel) {
            callback.onError(getErrorResponse("-5",
                    "carrier_disable_error",
                    carrierType, netStatus, errorType, null));
        }

        if (mMonitor != null) {
            JSONObject monitorJson = getMonitorJson(false, "-5",
                    "carrier_disable_error", 0, carrierType, netStatus, callback);
            mMonitor.onEvent(eventName, monitorJson);
        }
    }


    /**
     * 数据网络未激活的埋点回调
     */
    private void postDataMobileDisableError(String netType, int netStatus, String eventName, int errorType, AuthorizeCallback callback) {
        if (callback != null && !isCancel) {
            callback.onError(getErrorResponse("-6",
                    "no_mobile_data_error", netType, netStatus, errorType, null));
        }
        if (mMonitor != null) {
            JSONObject monitorJson = getMonitorJson(false, "-6",
                    "no_mobile_data_error",
                    0, netType, netStatus, callback);
            mMonitor.onEvent(eventName, monitorJson);
        }
    }

    /**
     * 上报报错结果
     */
    private void postLoginErrorResponse(String platFormErrorCode, String platFormErrorMsg,
                                        String netType, int netStatus, int errorType, long duration, JSONObject jsonObject,
                                        AuthorizeCallback callback) {
        OnekeyLoginErrorResponse response = getErrorResponse(platFormErrorCode,
                platFormErrorMsg, netType, netStatus, errorType, jsonObject);
        sendOneKeyMessage(1012, new OnekeyResponseCallable(callback, response));
        if (mMonitor != null) {
            JSONObject monitorJson = getMonitorJson(false, platFormErrorCode, platFormErrorMsg,
                    duration, getCarrierEvent(netType), netStatus, callback);
            mMonitor.onEvent(getMonitorEvent(errorType), monitorJson);
        }
    }

    /**
     * 权限未开启埋点回调
     */
    private void postNoPermissionError(String netType, int netStatus, String eventName, int errorType, AuthorizeCallback callback) {
        if (callback != null && !isCancel) {
            OnekeyLoginErrorResponse response = getErrorResponse("-7",
                    "no_read_phone_state_permission_error", netType, netStatus, errorType, null);
            callback.onError(response);
        }

        if (mMonitor != null) {
            JSONObject monitorJson = getMonitorJson(false, "-7",
                    "no_read_phone_state_permission_error",
                    0, netType, netStatus, callback);
            mMonitor.onEvent(eventName, monitorJson);
        }
    }

    /**
     * Merges the callback's onSendEvent fields into a monitor payload; only OneLoginCallback
     * callbacks contribute, values are read with getString and stored as strings, and any
     * exception, including one from onSendEvent, is swallowed so monitoring cannot break the
     * request.
     */
    private void setExtraJsonData(AuthorizeCallback callback, JSONObject jsonObject) {
        try {
            if (jsonObject != null && callback != null && callback instanceof OneLoginCallback) {
                JSONObject monitorJson = ((OneLoginCallback) callback).onSendEvent();
                if (monitorJson != null && monitorJson.length() > 0) {
                    Iterator<String> keys = monitorJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = monitorJson.getString(key);
                        jsonObject.put(key, value);
                    }
                }
            }
        }catch (Exception throwable) {

        }
    }

    @Override
    public void cancel() {
        // Setting isCancel makes sendOneKeyMessage and handleMessage drop results, and
        // removeCallbacksAndMessages(null) also removes a pending unicom timer. cancel makes no
        // SDK call, so listeners of requests already sent still run and still send monitor events.
        isCancel = true;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // Cached codes are dropped so a later getAuthToken starts with a fresh SDK request.
        mCTAccessCode = "";
        mCUAccessCode = "";
        mIsCuReqTimeout = false;
    }

    @Override
    public void getAuthToken(final AuthorizeCallback callback) {
        isCancel = false;
        // Reset so a timeout from an earlier request does not cause this request's unicom results
        // to be dropped.
        mIsCuReqTimeout = false;
        // getCarrier and getNetworkStatus each emit their own monitor event and clear isCancel
        // again.
        String currentCarrier = getCarrier();
        int netStatus = getNetworkStatus();
        if ("mobile".equals(currentCarrier)) {
            if (!OnekeySettingManager.instance().isCMEnable()) {
                postCarrierDisableError(currentCarrier, netStatus, GET_TOKEN_EVENT, 2, callback);
                return;
            }
            if (OnekeySettingManager.instance().needCMPhonePermission()
                    && !CommonUtils.hasPermission(mApplicationContext, Manifest.permission.READ_PHONE_STATE)) {
                postNoPermissionError("mobile", netStatus, GET_TOKEN_EVENT, 2, callback);
                return;
            }
            getCmAuthToken(netStatus, callback);
        } else if ("telecom".equals(currentCarrier)) {
            if (!OnekeySettingManager.instance().isCTEnable()) {
                postCarrierDisableError(currentCarrier, netStatus, GET_TOKEN_EVENT, 2, callback);
                return;
            }
            getCtInfo(GET_TOKEN_EVENT, netStatus, callback);
        } else if ("unicom".equals(currentCarrier)) {
            if (!OnekeySettingManager.instance().isCUEnable()) {
                postCarrierDisableError(currentCarrier, netStatus, GET_TOKEN_EVENT, 2, callback);
                return;
            }
            if (TextUtils.isEmpty(mCUAccessCode)) {
                getCuAuthAccessCode(netStatus, callback);
            } else {
                // With a cached code the timing starts now, and isTimeOut true makes
                // getCuAuthToken arm its own timer, because the phone-info timer was removed when
                // that code arrived.
                getCuAuthToken(mCUAccessCode, netStatus, System.currentTimeMillis(), true, callback);
            }
        } else {
            // Any other carrier string, including an empty one, gets -2 not support operator, and
            // the monitor logs the carrier as others.
            if (callback != null) {
                OnekeyLoginErrorResponse response = new OnekeyLoginErrorResponse();
                response.netType = currentCarrier;
                response.errorType = 2;
                response.platformErrorCode = "-2";
                response.platformErrorMsg = "not support operator";
                callback.onError(response);
            }
            if (mMonitor != null) {
                JSONObject monitorJson = getMonitorJson(false, "-2",
                        "not support operator", 0, OTHERS_EVENT_CARRIER, netStatus, callback);
                mMonitor.onEvent(GET_TOKEN_EVENT, monitorJson);
            }
        }
    }

    @Override
    public String getCarrier() {
        isCancel = false;
        String carrier = NetworkTypeHelper.getCarrierType(mApplicationContext);
        onGetCarrierEvent(carrier);
        return carrier;
    }

    /**
     * Token request for mobile; getAuthToken has already checked enablement and permission before
     * calling it, so only the config is checked here.
     */
    public void getCmAuthToken(final int netStatus, final AuthorizeCallback callback) {
        if (mCMSettingConfig == null) {
            if (callback != null && !isCancel) {
                OnekeyLoginErrorResponse response = getErrorResponse(
                        "-3",
                        "sdk_init_error",
                        "mobile", netStatus, 2, null);
                callback.onError(response);
            }
            if (mMonitor != null) {
                JSONObject monitorJson = getMonitorJson(false, "-3",
                        "sdk_init_error",
                        0, CM_EVENT_CARRIER, netStatus, callback);
                mMonitor.onEvent(GET_TOKEN_EVENT, monitorJson);
            }
            return;
        }
        if (mMonitor != null) {
            mMonitor.onEvent(GET_TOKEN_SEND_EVENT, getMonitorJson(CM_EVENT_CARRIER, netStatus, callback));
        }

        final long requestStartTime = System.currentTimeMillis();

        try {
            mAuthHelper.loginAuth(mCMSettingConfig.mCMAppId, mCMSettingConfig.mCMAppKey, new TokenListener() {
                @Override
                public void onGetTokenComplete(JSONObject jsonObject) {
                    long duration = System.currentTimeMillis() - requestStartTime;
                    String platFormErrorCode;
                    String platFormErrorMsg;
                    if (jsonObject != null) {
                        // Only resultCode 103000 with a token present is success; 103000 without a
                        // token gives invalid_response and any other code gives unknown, both
                        // keeping the SDK's resultCode.
                        if ("103000".equals(jsonObject.optString("resultCode"))) {
                            if (jsonObject.has("token")) {
                                String token = jsonObject.optString("token");
                                String openid = jsonObject.optString("openId");
                                String authType = jsonObject.optString("authType");
                                String authTypeDes = jsonObject.optString("authTypeDes");
                                Bundle bundle = new Bundle();
                                // The success Bundle adds openId, authType and authTypeDes to the
                                // token, with raw_result holding the full reply.
                                bundle.putString("access_token", token);
                                bundle.putString("net_type", "mobile");
                                bundle.putString("openId", openid);
                                bundle.putString("authType", authType);
                                bundle.putString("authTypeDes", authTypeDes);
                                bundle.putString("raw_result", jsonObject.toString());
                                sendOneKeyMessage(1011, new OnekeyResponseCallable(callback, bundle));
                                if (mMonitor != null) {
                                    mMonitor.onEvent(GET_TOKEN_EVENT, getMonitorJson(true, null, null, duration, CM_EVENT_CARRIER, netStatus, callback));
                                }
                                return;
                            } else {
                                platFormErrorCode = jsonObject.optString("resultCode");
                                platFormErrorMsg = "invalid_response";
                            }
                        } else {
                            platFormErrorCode = jsonObject.optString("resultCode");
                            platFormErrorMsg = "unknown";
                        }
                    } else {
                        platFormErrorCode = "-1";
                        platFormErrorMsg = "invalid_response";
                    }

                    long dr = System.currentTimeMillis() - requestStartTime;
                    postLoginErrorResponse(platFormErrorCode, platFormErrorMsg, "mobile", netStatus,
                            2, dr, jsonObject, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            long dr = System.currentTimeMillis() - requestStartTime;
            postLoginErrorResponse("-1",
                    e.getMessage(), "mobile", netStatus, 2, dr, null, callback);
        }
    }

    /**
     * Second unicom stage, entered from getCuAuthAccessCode with its timer already armed
     * (isTimeOut false) or from getAuthToken with a cached code (isTimeOut true, timer armed
     * here). requestStartTime comes from the caller so duration covers the whole chain; SDK errors
     * here use errorType 2 while the timer response uses 3.
     */
    public void getCuAuthToken(final String accessCode, final int netStatus, final long requestStartTime, boolean isTimeOut,
                               final AuthorizeCallback callback) {

        // A cancel between the two stages ends the chain quietly and discards the code.
        if (isCancel) {
            mCUAccessCode = "";
            return;
        }

        if (mCUSettingConfig == null) {
            if (callback != null && !isCancel) {
                OnekeyLoginErrorResponse response = getErrorResponse(
                        "-3",
                        "sdk_init_error",
                        "unicom", netStatus, 2, null);
                callback.onError(response);
            }
            if (mMonitor != null) {
                JSONObject monitorJson = getMonitorJson(false, "-3",
                        "sdk_init_error",
                        requestStartTime, CU_EVENT_CARRIER, netStatus, callback);
                mMonitor.onEvent(GET_TOKEN_EVENT, monitorJson);
            }
            mCUAccessCode = "";
            return;
        }
        // If the first stage's timer fired while it was running, the timeout was already reported,
        // so the token request is not sent.
        if (mIsCuReqTimeout) {
            mCUAccessCode = "";
            return;
        }

        if (isTimeOut) {
            long timeout = OnekeySettingManager.instance().getCUTimeout();
            OnekeyLoginErrorResponse response = getErrorResponse(
                    "-8",
                    "cu_request_time_out",
                    "unicom", netStatus, 3, null);
            sendOneKeyMessageDelay(MSG_CU_REQUEST_TIME_OUT, new OnekeyResponseCallable(callback, response), timeout);
        }

        if (mMonitor != null) {
            mMonitor.onEvent(GET_TOKEN_SEND_EVENT, getMonitorJson(CU_EVENT_CARRIER, netStatus, callback));
        }

        try {
            mUniAuthHelper.getToken(mCUSettingConfig.mCUAppId, mCUSettingConfig.mCUAppSecret, accessCode, new com.unicom.xiaowo.login.ResultListener() {
                @Override
                public void onResult(String result) {
                    // The code is single-use: it is cleared as soon as getToken answers, whatever
                    // the outcome.
                    mCUAccessCode = "";
                    if(mIsCuReqTimeout) {
                        return;
                    }
                    // The timer is removed before parsing, so only this listener's result reaches
                    // the callback.
                    if (mainHandler != null && mainHandler.hasMessages(MSG_CU_REQUEST_TIME_OUT)) {
                        mainHandler.removeMessages(MSG_CU_REQUEST_TIME_OUT);
                    }
                    String platFormErrorCode;
                    String platFormErrorMsg;
                    JSONObject jsonObject = null;
                    long duration = System.currentTimeMillis() - requestStartTime;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            jsonObject = new JSONObject(result);
                            if ("0".equals(jsonObject.optString("resultCode"))) {
                                JSONObject dataObject = (JSONObject)jsonObject.opt("resultData");
                                if (dataObject != null && dataObject.has("access_token")) {
                                    String token = dataObject.optString("access_token");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("access_token", token);
                                    bundle.putString("net_type", "unicom");
                                    // expires_in is read as a long and stored as a string; a
                                    // missing value gives "0".
                                    bundle.putString("expires_in", String.valueOf(dataObject.optLong("expires_in")));
                                    bundle.putString("openId", dataObject.optString("open_id"));
                                    bundle.putString("raw_result", result);
                                    sendOneKeyMessage(1011, new OnekeyResponseCallable(callback, bundle));
                                    if (mMonitor != null) {
                                        mMonitor.onEvent(GET_TOKEN_EVENT, getMonitorJson(true, null, null, duration, CU_EVENT_CARRIER, netStatus, callback));
                                    }
                                    return;
                                } else {
                                    platFormErrorCode = jsonObject.optString("resultCode");
                                    platFormErrorMsg = jsonObject.optString("resultMsg");
                                }
                            } else {
                                platFormErrorCode = jsonObject.optString("resultCode");
                                platFormErrorMsg = jsonObject.optString("resultMsg");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            platFormErrorCode = "-1";
                            platFormErrorMsg = "unknown";
                        }
                    } else {
                        platFormErrorCode = "-1";
                        platFormErrorMsg = "invalid_response";
                    }

                    postLoginErrorResponse(platFormErrorCode, platFormErrorMsg, "unicom", netStatus,
                            2, duration, jsonObject, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mainHandler != null && mainHandler.hasMessages(MSG_CU_REQUEST_TIME_OUT)) {
                mainHandler.removeMessages(MSG_CU_REQUEST_TIME_OUT);
            }
            long dr = System.currentTimeMillis() - requestStartTime;
            postLoginErrorResponse("-1",
                    e.getMessage(), "unicom", netStatus, 2, dr, null, callback);
        }
    }

    /**
     * Unicom phone-info: checks config, enablement and required mobile data (no permission check),
     * arms a timer with errorType 1, then calls getAccesscode. On success it returns
     * resultData.mobile and keeps resultData.accessCode in mCUAccessCode for a later getAuthToken.
     */
    public void getCuPhoneInfo(final int netStatus, final AuthorizeCallback callback) {
        mCUAccessCode = "";
        if (mCUSettingConfig == null) {
            if (callback != null && !isCancel) {
                OnekeyLoginErrorResponse response = getErrorResponse(
                        "-3",
                        "sdk_init_error",
                        "unicom", netStatus, 1, null);
                callback.onError(response);
            }
            if (mMonitor != null) {
                JSONObject monitorJson = getMonitorJson(false, "-3", "sdk_init_error",
                        0, CU_EVENT_CARRIER, netStatus, callback);
                mMonitor.onEvent(GET_PHONE_EVENT, monitorJson);
            }
            return;
        }

        if (!OnekeySettingManager.instance().isCUEnable()) {
            postCarrierDisableError("unicom", netStatus, GET_PHONE_EVENT, 1, callback);
            return;
        }

        boolean isHasMobileNet = NetworkTypeHelper.isMobileEnabled(netStatus);

        if (OnekeySettingManager.instance().needCUDataMobile() && !isHasMobileNet) {
            postDataMobileDisableError("unicom", netStatus, GET_PHONE_EVENT, 1, callback);
            return;
        }

        long timeout = OnekeySettingManager.instance().getCUTimeout();
        OnekeyLoginErrorResponse response = getErrorResponse(
                "-8", "cu_request_time_out",
                "unicom", netStatus, 1, null);
        // If this timer fires first, handleCuRequestTimeout reports -8 and the listener's later
        // result is ignored.
        sendOneKeyMessageDelay(MSG_CU_REQUEST_TIME_OUT, new OnekeyResponseCallable(callback, response), timeout);

        if (mMonitor != null) {
            mMonitor.onEvent(GET_PHONE_SEND_EVENT, getMonitorJson(CU_EVENT_CARRIER, netStatus, callback));
        }

        final long requestStartTime = System.currentTimeMillis();
        try {
            mUniAuthHelper.getAccesscode(mCUSettingConfig.mCUAppId, mCUSettingConfig.mCUAppSecret, new com.unicom.xiaowo.login.ResultListener() {
                @Override
                public void onResult(String result) {
                    // A late result is dropped without touching mCUAccessCode here;
                    // handleCuRequestTimeout has already cleared it.
                    if(mIsCuReqTimeout) {
                        return;
                    }
                    if (mainHandler != null && mainHandler.hasMessages(MSG_CU_REQUEST_TIME_OUT)) {
                        mainHandler.removeMessages(MSG_CU_REQUEST_TIME_OUT);
                    }

                    JSONObject jsonObject = null;
                    String platFormErrorCode;
                    String platFormErrorMsg;
                    long duration = System.currentTimeMillis() - requestStartTime;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            jsonObject = new JSONObject(result);
                            if ("0".equals(jsonObject.optString("resultCode"))) {
                                JSONObject dataObject = (JSONObject)jsonObject.opt("resultData");
                                if (dataObject != null && dataObject.has("mobile")) {
                                    String mobile = dataObject.optString("mobile");
                                    // optString gives "" when accessCode is missing, in which case
                                    // getAuthToken falls back to a fresh getCuAuthAccessCode.
                                    mCUAccessCode = dataObject.optString("accessCode");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("security_phone", mobile);
                                    bundle.putString("net_type", "unicom");
                                    bundle.putString("raw_result", result);
                                    sendOneKeyMessage(1011, new OnekeyResponseCallable(callback, bundle));

                                    if (mMonitor != null) {
                                        mMonitor.onEvent(GET_PHONE_EVENT, getMonitorJson(true, null, null,
                                                duration, CU_EVENT_CARRIER, netStatus, callback));
                                    }
                                    return;
                                }
                            }

                            platFormErrorCode = jsonObject.optString("resultCode");
                            platFormErrorMsg = jsonObject.optString("resultMsg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            platFormErrorCode = "-1";
                            platFormErrorMsg = "unknown";
                        }
                    } else {
                        platFormErrorCode = "-1";
                        platFormErrorMsg = "invalid_response";
                    }

                    // A failed lookup leaves no access code behind.
                    mCUAccessCode = "";
                    long dr = System.currentTimeMillis() - requestStartTime;
                    postLoginErrorResponse(platFormErrorCode, platFormErrorMsg, "unicom", netStatus,
                            1, dr, jsonObject, callback);
                }
            });
        } catch (Exception e) {
            // Removing the timer keeps a synchronous SDK throw from being followed by a timeout
            // error; the throw is reported as -1 with errorType 1.
            if (mainHandler != null && mainHandler.hasMessages(MSG_CU_REQUEST_TIME_OUT)) {
                mainHandler.removeMessages(MSG_CU_REQUEST_TIME_OUT);
            }
            long dr = System.currentTimeMillis() - requestStartTime;
            postLoginErrorResponse("-1",
                    e.getMessage(), "unicom", netStatus, 1, dr, null, callback);
        }
    }

    /**
     * Outcome payload: callback extras go in first, so the fixed fields written afterwards
     * overwrite any extra with the same key. error_code and error_msg appear only when resultValue
     * is false; on success the code and message passed in are ignored.
     */
    public JSONObject getMonitorJson(boolean resultValue, String platFormErrorCode,
                                      String platFormErrorMsg, long duration, String carrier, int networkStatus, AuthorizeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            setExtraJsonData(callback, jsonObject);
            jsonObject.put("result_value", resultValue ? 1 : 0);
            if (!resultValue) {
                jsonObject.put("error_code", platFormErrorCode);
                jsonObject.put("error_msg", platFormErrorMsg);
            }
            // Measured in milliseconds from currentTimeMillis on SDK outcomes, 0 for failures
            // found before any SDK call.
            jsonObject.put("duration", duration);
            jsonObject.put("carrier", carrier);
            jsonObject.put("network_type", getNetStatusStr(networkStatus));
            jsonObject.put("permission", hasReadPhoneStatePermission());
            jsonObject.put("params_for_special", "uc_login");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int getNetworkStatus() {
        isCancel = false;
        int status = NetworkTypeHelper.getNetworkStatus(mApplicationContext);
        onGetNetworkStatusEvent(status);
        return status;
    }


    @Override
    public void getPhoneInfo(final AuthorizeCallback callback) {
        isCancel = false;
        mIsCuReqTimeout = false;
        String currentCarrier = getCarrier();
        int netStatus = getNetworkStatus();
        if ("mobile".equals(currentCarrier)) {
            getCMPhoneInfo(netStatus, callback);
        } else if ("telecom".equals(currentCarrier)) {
            getCTPhoneInfo(netStatus, callback);
        } else if ("unicom".equals(currentCarrier)) {
            getCuPhoneInfo(netStatus, callback);
        } else {
            // Unlike the token path, the monitor carrier here is the raw carrier string and the
            // error carries netStatus.
            if (callback != null && !isCancel) {
                OnekeyLoginErrorResponse response = new OnekeyLoginErrorResponse();
                response.netType = currentCarrier;
                response.netStatus = netStatus;
                response.errorType = 1;
                response.platformErrorCode = "-2";
                response.platformErrorMsg = "not support operator";
                callback.onError(response);
            }
            if (mMonitor != null) {
                JSONObject monitorJson =
                        getMonitorJson(false, "-2",
                                "not support operator", 0, currentCarrier, netStatus, callback);
                mMonitor.onEvent(GET_PHONE_EVENT, monitorJson);
            }
        }
    }

    /**
     * Emitted on every getCarrier call with the raw carrier string and NetworkTypeHelper's carrier
     * log; no callback extras are added.
     */
    public void onGetCarrierEvent(String carrier) {
        if (mMonitor != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("carrier", carrier);
                jsonObject.put("carrier_log", NetworkTypeHelper.getCarrierLog(mApplicationContext));
                jsonObject.put("permission", hasReadPhoneStatePermission());
                jsonObject.put("params_for_special", "uc_login");
                mMonitor.onEvent(GET_CARRIER_EVENT, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Emitted on every getNetworkStatus call with the named status and NetworkTypeHelper's network
     * log.
     */
    public void onGetNetworkStatusEvent(int status) {
        if (mMonitor != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("network", getNetStatusStr(status));
                jsonObject.put("network_log", NetworkTypeHelper.getNetTypeLog(mApplicationContext));
                jsonObject.put("permission", hasReadPhoneStatePermission());
                jsonObject.put("params_for_special", "uc_login");
                mMonitor.onEvent(GET_NETWORK_STATUS_EVENT, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asynchronous outcomes are posted through here; nothing is queued while cancelled, and
     * Message.obtain reuses pooled messages.
     */
    public void sendOneKeyMessage(int what, Object object) {
        if (isCancel) {
            return;
        }
        Message message = Message.obtain();
        message.what = what;
        if (object != null) {
            message.obj = object;
        }
        if (mainHandler != null) {
            mainHandler.sendMessage(message);
        }
    }

    /**
     * In this class it only arms the unicom timeout; a cancel before the call means no timer is
     * armed, and a later cancel removes it along with every other pending message.
     */
    public void sendOneKeyMessageDelay(int what, Object object, long timeDelay) {
        if (isCancel) {
            return;
        }
        Message message = Message.obtain();
        message.what = what;
        if (object != null) {
            message.obj = object;
        }
        if (mainHandler != null) {
            mainHandler.sendMessageDelayed(message, timeDelay);
        }
    }

    /**
     * Payload for the send events: no result_value, error fields or duration, since the request
     * has only started.
     */
    public JSONObject getMonitorJson(String carrier, int networkStatus, AuthorizeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            setExtraJsonData(callback, jsonObject);
            jsonObject.put("carrier", carrier);
            jsonObject.put("network_type", getNetStatusStr(networkStatus));
            jsonObject.put("permission", hasReadPhoneStatePermission());
            jsonObject.put("params_for_special", "uc_login");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * errorType 3, used by the unicom access-code stage and token timers, maps to the token event
     * like 2; any unknown type gives an empty event name.
     */
    private String getMonitorEvent(int errorType) {
        switch (errorType) {
            case 1:
                return GET_PHONE_EVENT;
            case 2:
            case 3:
                return GET_TOKEN_EVENT;
            default:
                return "";
        }
    }

    /**
     * netStatus 3 gives "cellular&wifi"; any code outside -1 to 3 falls past the switch and gives
     * an empty string.
     */
    private String getNetStatusStr(int status) {
        switch (status) {
            case 2:
                return "wifi";
            case 1:
                return "cellular";
            case 3:
                return "cellular&wifi";
            case 0:
                return "no_network";
            case -1:
                return "error";
        }
        return "";
    }
}
