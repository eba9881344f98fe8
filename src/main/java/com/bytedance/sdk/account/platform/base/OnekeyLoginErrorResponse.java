/*
 * Carries the details of a failed request to onError as plain public fields. platformErrorCode
 * holds either the service's own negative codes or the carrier's code as the carrier gave it.
 */
package com.bytedance.sdk.account.platform.base;

import org.json.JSONObject;

public class OnekeyLoginErrorResponse {
    public String netType;
    public int netStatus;
    public String platformErrorCode;
    public String platformErrorMsg;
    /**
     * 1 phone info, 2 token, 3 the unicom access-code step of the token flow.
     */
    public int errorType;
    public JSONObject rawResult;

    public OnekeyLoginErrorResponse() {
    }
}
