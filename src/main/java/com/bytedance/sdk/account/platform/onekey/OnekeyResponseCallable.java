/*
 * Pairs a callback with its pending result, which is held as an untyped Object; both fields are
 * package-visible and mutable.
 */
package com.bytedance.sdk.account.platform.onekey;

import com.bytedance.sdk.account.platform.base.AuthorizeCallback;

/**
 * A result on its way to its callback through the service's main-thread handler.
 */
class OnekeyResponseCallable {
    AuthorizeCallback mCallback;
    Object response;

    OnekeyResponseCallable(AuthorizeCallback callback, Object response) {
        this.mCallback = callback;
        this.response = response;
    }
}
