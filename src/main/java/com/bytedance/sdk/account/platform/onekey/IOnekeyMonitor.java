/*
 * Takes each monitor event as its name plus a JSON payload, for example
 * one_click_carrier_response.
 */
package com.bytedance.sdk.account.platform.onekey;

import org.json.JSONObject;

/**
 * The app's receiver of the service's monitor events.
 */
public interface IOnekeyMonitor {

    void onEvent(String eventName, JSONObject params);
}
