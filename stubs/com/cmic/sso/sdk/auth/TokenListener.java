/*
 * Stand-in for the China Mobile login SDK's listener (the real SDK is not served by any
 * registry). See AuthnHelper.
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {

    void onGetTokenComplete(JSONObject result);
}
