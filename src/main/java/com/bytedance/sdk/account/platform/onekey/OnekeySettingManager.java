/*
 * Holds process-wide switches that the login service reads: whether each carrier is enabled,
 * whether mobile needs cellular data or the phone permission, whether unicom needs cellular data,
 * and each carrier's timeout. The defaults hold until updateSettings is called. Each update
 * replaces every value, so a setting made by one call is undone by the next call that leaves it
 * out.
 */
package com.bytedance.sdk.account.platform.onekey;

import org.json.JSONObject;

/**
 * The app's switches for the carriers, what each demands, and their timeouts in ms. One instance
 * for the process; a key absent from updateSettings takes its default.
 */
public class OnekeySettingManager {
    static final long DEFAULT_TIMEOUT = 3000;
    private static OnekeySettingManager sInstance;

    private boolean mCMEnable = true;
    private boolean mCTEnable = true;
    private boolean mCUEnable = true;
    private boolean mCMNeedDataMobile;
    private boolean mCMNeedPhonePermission;
    private boolean mCUNeedDataMobile;
    private long mCMTimeout = DEFAULT_TIMEOUT;
    private long mCTTimeout = DEFAULT_TIMEOUT;
    private long mCUTimeout = DEFAULT_TIMEOUT;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls get the same
     * instance.
     */
    public static synchronized OnekeySettingManager instance() {
        if (sInstance == null) {
            sInstance = new OnekeySettingManager();
        }
        return sInstance;
    }

    /**
     * For example, after {"cm_enable":false}, a call with {"ct_enable":false} turns mobile back
     * on; the tests rely on this. A null argument throws NullPointerException before any field
     * changes.
     */
    public void updateSettings(JSONObject settings) {
        mCMEnable = settings.optBoolean("cm_enable", true);
        mCTEnable = settings.optBoolean("ct_enable", true);
        mCUEnable = settings.optBoolean("cu_enable", true);
        mCMNeedDataMobile = settings.optBoolean("cm_need_data_mobile", false);
        mCMNeedPhonePermission = settings.optBoolean("cm_need_phone_permission", false);
        mCUNeedDataMobile = settings.optBoolean("cu_need_data_mobile", false);
        // There is no range check: the tests pass 0 for unicom, and a negative value would be
        // stored as it is.
        mCMTimeout = settings.optLong("cm_timeout", DEFAULT_TIMEOUT);
        mCTTimeout = settings.optLong("ct_timeout", DEFAULT_TIMEOUT);
        mCUTimeout = settings.optLong("cu_timeout", DEFAULT_TIMEOUT);
    }

    public boolean isCMEnable() {
        return mCMEnable;
    }

    public boolean isCTEnable() {
        return mCTEnable;
    }

    public boolean isCUEnable() {
        return mCUEnable;
    }

    public boolean needCMDataMobile() {
        return mCMNeedDataMobile;
    }

    public boolean needCMPhonePermission() {
        return mCMNeedPhonePermission;
    }

    public boolean needCUDataMobile() {
        return mCUNeedDataMobile;
    }

    public long getCMTimeout() {
        return mCMTimeout;
    }

    public long getCTTimeout() {
        return mCTTimeout;
    }

    public long getCUTimeout() {
        return mCUTimeout;
    }
}
