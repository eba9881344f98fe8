/*
 * Extends AuthorizeCallback with a hook that returns extra fields; the tests see its "scene" field
 * in token events.
 */
package com.bytedance.sdk.account.platform.base;

import org.json.JSONObject;

/**
 * An AuthorizeCallback whose onSendEvent entries are added to every monitor event of its request.
 */
public interface OneLoginCallback extends AuthorizeCallback {

    JSONObject onSendEvent();
}
