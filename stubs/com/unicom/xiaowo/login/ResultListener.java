/*
 * Stand-in for the China Unicom login SDK's listener (the real SDK is not served by any
 * registry). See UniAuthHelper.
 */
package com.unicom.xiaowo.login;

public interface ResultListener {

    void onResult(String result);
}
