/*
 * Receives the outcome of one request: onSuccess gets a result Bundle, and onError gets the
 * failure details.
 */
package com.bytedance.sdk.account.platform.base;

import android.os.Bundle;

public interface AuthorizeCallback {

    void onSuccess(Bundle data);

    void onError(OnekeyLoginErrorResponse response);
}
