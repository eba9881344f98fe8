package com.bytedance.sdk.account.platform.api;

import com.bytedance.sdk.account.platform.base.AuthorizeCallback;

/**
 * One-click login through the SIM carrier's SDK. Get one from OnekeyLoginServiceFactory.create.
 */
public interface IOnekeyLoginService {

    /**
     * Masked phone number of the SIM: Bundle "security_phone" and "net_type".
     */
    void getPhoneInfo(AuthorizeCallback callback);

    /**
     * Login token of the carrier: Bundle "access_token" and "net_type".
     */
    void getAuthToken(AuthorizeCallback callback);

    /**
     * "mobile", "telecom", "unicom", or another word for any other SIM.
     */
    String getCarrier();

    /**
     * 0 no network, 1 cellular, 2 wifi, 3 wifi with mobile data on, -1 error.
     */
    int getNetworkStatus();

    /**
     * No queued or late result reaches a callback afterwards.
     */
    void cancel();
}
