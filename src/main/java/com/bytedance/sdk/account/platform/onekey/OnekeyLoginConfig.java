/*
 * Holds what the app passes to OnekeyLoginServiceFactory.create: one key set per carrier, plus the
 * monitor that receives events. The class only stores and returns its arguments and checks nothing
 * itself.
 */
package com.bytedance.sdk.account.platform.onekey;

/**
 * The app's keys for each carrier's SDK and its monitor; any of them may be null. A carrier
 * without config answers "-3".
 */
public class OnekeyLoginConfig {
    private CMSettingConfig mCMSettingConfig;
    private CTSettingConfig mCTSettingConfig;
    private CUSettingConfig mCUSettingConfig;
    private IOnekeyMonitor mMonitor;

    /**
     * Each argument is stored as the same reference it was given, with no copy and no null check.
     */
    public OnekeyLoginConfig(CMSettingConfig cmSettingConfig, CTSettingConfig ctSettingConfig,
                             CUSettingConfig cuSettingConfig, IOnekeyMonitor monitor) {
        this.mCMSettingConfig = cmSettingConfig;
        this.mCTSettingConfig = ctSettingConfig;
        this.mCUSettingConfig = cuSettingConfig;
        this.mMonitor = monitor;
    }

    public CMSettingConfig getCMSettingConfig() {
        return mCMSettingConfig;
    }

    public CTSettingConfig getCTSettingConfig() {
        return mCTSettingConfig;
    }

    public CUSettingConfig getCUSettingConfig() {
        return mCUSettingConfig;
    }

    public IOnekeyMonitor getMonitor() {
        return mMonitor;
    }

    /**
     * China Mobile.
     */
    public static class CMSettingConfig {
        /**
         * These fields are public and mutable, unlike the telecom log switch and tag, which can be
         * read only through getters.
         */
        public String mCMAppId;
        public String mCMAppKey;

        public CMSettingConfig(String appId, String appKey) {
            this.mCMAppId = appId;
            this.mCMAppKey = appKey;
        }
    }

    /**
     * China Telecom. With showLog the SDK logs under logTag.
     */
    public static class CTSettingConfig {
        public String mCTAppKey;
        public String mCTAppSecret;
        private boolean mShowLog;
        private String mLogTag;

        /**
         * In the tests, showLog true with tag "ct-log" puts the telecom SDK's log lines in Logcat
         * under that tag.
         */
        public CTSettingConfig(String appKey, String appSecret, boolean showLog, String logTag) {
            this.mCTAppKey = appKey;
            this.mCTAppSecret = appSecret;
            this.mShowLog = showLog;
            this.mLogTag = logTag;
        }

        public boolean isShowLog() {
            return mShowLog;
        }

        public String getLogTag() {
            return mLogTag;
        }
    }

    /**
     * China Unicom.
     */
    public static class CUSettingConfig {
        /**
         * Has the same shape as the mobile config: an id and a secret as public fields.
         */
        public String mCUAppId;
        public String mCUAppSecret;

        public CUSettingConfig(String appId, String appSecret) {
            this.mCUAppId = appId;
            this.mCUAppSecret = appSecret;
        }
    }
}
