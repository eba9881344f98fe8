/*
 * Adapts the telecom SDK's CtAuthLogger to Logcat, writing each message at debug level under the
 * tag given at construction.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.util.Log;

import cn.com.chinatelecom.account.api.CtAuthLogger;

/**
 * Writes the telecom SDK's log through android.util.Log under the configured tag.
 */
class CTLogger implements CtAuthLogger {
    private String mTag;

    CTLogger(String tag) {
        this.mTag = tag;
    }

    @Override
    public void log(String message) {
        Log.d(mTag, message);
    }
}
