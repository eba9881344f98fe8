/*
 * Builds the service from a Context and a config. Every call returns a new OnekeyLoginServiceImpl;
 * nothing is cached between calls.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.content.Context;

import com.bytedance.sdk.account.platform.api.IOnekeyLoginService;

public class OnekeyLoginServiceFactory {

    /**
     * Throws IllegalStateException when one of the four network permissions is not granted.
     */
    public static IOnekeyLoginService create(Context context, OnekeyLoginConfig config) {
        return new OnekeyLoginServiceImpl(context, config);
    }
}
