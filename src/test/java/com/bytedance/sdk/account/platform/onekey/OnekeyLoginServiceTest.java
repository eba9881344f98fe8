/*
 * Drives the one-click login service under Robolectric with shadowed permissions, SIM and network,
 * and checks the callbacks and monitor events that come out. setUp resets the process-wide
 * OnekeySettingManager to its defaults, grants the four network permissions and puts a mobile SIM
 * on a cellular network. Each test therefore starts the same way, whatever an earlier test
 * changed. Queued results arrive only when idle() runs the main looper. mEvents and mEventParams
 * grow in step, one entry per monitor event, so an index into one finds the matching payload in
 * the other.
 */
package com.bytedance.sdk.account.platform.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bytedance.sdk.account.platform.api.IOnekeyLoginService;
import com.bytedance.sdk.account.platform.base.OneLoginCallback;
import com.bytedance.sdk.account.platform.base.OnekeyLoginErrorResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OnekeyLoginServiceTest {
    /**
     * These are the four permissions the factory demands; withholding any one of them makes every
     * create() throw.
     */
    private static final String[] NETWORK_PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE};

    private Application mApp;
    /**
     * JUnit makes a fresh instance for each test method, so both lists start empty in every test.
     */
    private final List<String> mEvents = new ArrayList<>();
    private final List<JSONObject> mEventParams = new ArrayList<>();
    private final IOnekeyMonitor mMonitor = new IOnekeyMonitor() {
        @Override
        public void onEvent(String eventName, JSONObject params) {
            mEvents.add(eventName);
            mEventParams.add(params);
        }
    };

    /** Keeps what reached it; onSendEvent adds "scene" to the monitor payloads. */
    private static class Recorder implements OneLoginCallback {
        final List<Bundle> successes = new ArrayList<>();
        final List<OnekeyLoginErrorResponse> errors = new ArrayList<>();

        @Override
        public void onSuccess(Bundle data) {
            successes.add(data);
        }

        @Override
        public void onError(OnekeyLoginErrorResponse response) {
            errors.add(response);
        }

        @Override
        public JSONObject onSendEvent() {
            // JSONObject.put declares JSONException but throws it only for a null key or a
            // non-finite number, so this wrap never fires here.
            try {
                return new JSONObject().put("scene", "login_page");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(NETWORK_PERMISSIONS);
        // An empty object resets every switch and timeout to its default (enabled, nothing
        // demanded, 3000 ms), undoing any settings an earlier test left on the shared instance.
        OnekeySettingManager.instance().updateSettings(new JSONObject());
        // 46000 maps to "mobile", and the number gives security_phone 138****5678.
        setSim("46000", "13812345678");
        // Cellular with data off gives network status 1.
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
    }

    private void setSim(String operator, String number) {
        TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setLine1Number(number);
    }

    private void setNetwork(int type, boolean dataEnabled) {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, which getNetworkStatus reads as 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The data switch matters only on wifi: with it on, the status is 3 instead of 2.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(dataEnabled);
    }

    /**
     * withMobile false leaves the mobile config null, so requests from a mobile SIM end with -3.
     * The telecom config logs under "ct-log", which one test reads back.
     */
    private IOnekeyLoginService create(boolean withMobile) {
        return OnekeyLoginServiceFactory.create(mApp, new OnekeyLoginConfig(
                withMobile ? new OnekeyLoginConfig.CMSettingConfig("cm-id", "cm-key") : null,
                new OnekeyLoginConfig.CTSettingConfig("ct-key", "ct-secret", true, "ct-log"),
                new OnekeyLoginConfig.CUSettingConfig("cu-id", "cu-secret"), mMonitor));
    }

    /**
     * Runs every message queued on the main looper, which delivers the pending callback results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * lastIndexOf picks the newest event with that name. With none, it gives -1 and get throws
     * IndexOutOfBoundsException, which fails the test.
     */
    private JSONObject lastEvent(String name) {
        return mEventParams.get(mEvents.lastIndexOf(name));
    }

    /**
     * Asserts that the request ended in exactly one error and no success, and returns that error's
     * code for comparison.
     */
    private static String onlyErrorCode(Recorder recorder) {
        assertEquals(0, recorder.successes.size());
        assertEquals(1, recorder.errors.size());
        return recorder.errors.get(0).platformErrorCode;
    }

    @Test
    public void constructionFailsWithoutANetworkPermission() {
        // Only CHANGE_NETWORK_STATE is denied; the assertions require the message to name it and
        // not to name INTERNET, which is still granted.
        shadowOf(mApp).denyPermissions(Manifest.permission.CHANGE_NETWORK_STATE);
        try {
            create(true);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains(Manifest.permission.CHANGE_NETWORK_STATE));
            assertFalse(e.getMessage().contains(Manifest.permission.INTERNET));
        }
    }

    @Test
    public void carrierAndNetworkStatusFollowTheDevice() throws Exception {
        // getCarrier re-reads the SIM on every call, so setSim between calls changes the answer
        // without a new service. The monitor payload carries the raw operator as carrier_log and
        // the mapped word as carrier.
        IOnekeyLoginService service = create(true);
        assertEquals("mobile", service.getCarrier());
        assertEquals("46000", lastEvent("one_click_carrier_response").getString("carrier_log"));
        setSim("46011", "13312345678");
        assertEquals("telecom", service.getCarrier());
        setSim("46009", "18612345678");
        assertEquals("unicom", service.getCarrier());
        // 31026 matches no case in the operator table, so it falls to "unknown".
        setSim("31026", "5551234567");
        assertEquals("unknown", service.getCarrier());
        assertEquals("unknown", lastEvent("one_click_carrier_response").getString("carrier"));

        assertEquals(1, service.getNetworkStatus());
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(2, service.getNetworkStatus());
        // Wifi plus mobile data gives 3, which the monitor reports as "cellular&wifi"; no active
        // network gives 0, reported as "no_network".
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(3, service.getNetworkStatus());
        assertEquals("cellular&wifi", lastEvent("one_click_network_response").getString("network"));
        setNetwork(-1, false);
        assertEquals(0, service.getNetworkStatus());
        assertEquals("no_network", lastEvent("one_click_network_response").getString("network"));
    }

    @Test
    public void mobilePhoneInfoAndToken() throws Exception {
        IOnekeyLoginService service = create(true);
        Recorder recorder = new Recorder();
        service.getPhoneInfo(recorder);
        service.getAuthToken(recorder);
        // Both requests are only queued at this point; after idle() they arrive in request order,
        // phone info at index 0 and the token at index 1.
        assertEquals(0, recorder.successes.size());
        idle();
        assertEquals("138****5678", recorder.successes.get(0).getString("security_phone"));
        assertEquals("mobile", recorder.successes.get(1).getString("net_type"));
        assertNotNull(recorder.successes.get(1).getString("access_token"));
        // A result_value of 1 marks success in the token event, and scene comes from
        // Recorder.onSendEvent merged into the payload.
        assertEquals(1, lastEvent("one_click_login_token_response").getInt("result_value"));
        assertEquals("login_page", lastEvent("one_click_login_token_response").getString("scene"));
    }

    @Test
    public void telecomTokenReusesThePhoneInfoAccessCodeOnce() {
        // 46011 maps to "telecom", so the telecom path answers, with its numbers masked as
        // 133****5678.
        setSim("46011", "13312345678");
        // Clearing the log here makes the final check see only the telecom lines written during
        // this test.
        ShadowLog.clear();
        IOnekeyLoginService service = create(true);
        Recorder recorder = new Recorder();
        service.getPhoneInfo(recorder);
        idle();
        Bundle phone = recorder.successes.get(0);
        assertEquals("133****5678", phone.getString("security_phone"));
        service.getAuthToken(recorder);
        idle();
        // The first token equals the access code that the phone-info call returned.
        assertEquals(phone.getString("access_token"), recorder.successes.get(1).getString("access_token"));
        // The cached code was used up by the previous call, so this one has to fetch a new random
        // code.
        service.getAuthToken(recorder);
        idle();
        String fresh = recorder.successes.get(2).getString("access_token");
        assertNotNull(fresh);
        assertNotEquals(phone.getString("access_token"), fresh);
        // A code fetched by the token flow itself is not kept for the next getAuthToken.
        service.getAuthToken(recorder);
        idle();
        assertNotEquals(fresh, recorder.successes.get(3).getString("access_token"));
        // showLog true with tag "ct-log" routes the telecom SDK's log through android.util.Log,
        // which ShadowLog records.
        assertFalse(ShadowLog.getLogsForTag("ct-log").isEmpty());
    }

    @Test
    public void unicomTokenReusesThePhoneInfoAccessCodeOnce() {
        setSim("46009", "18612345678");
        IOnekeyLoginService service = create(true);
        Recorder recorder = new Recorder();
        service.getPhoneInfo(recorder);
        idle();
        // 18612345678 is masked to its first 3 and last 4 digits.
        assertEquals("186****5678", recorder.successes.get(0).getString("security_phone"));
        // Without a line number only the cached access code can give a token.
        setSim("46009", null);
        service.getAuthToken(recorder);
        idle();
        assertEquals("unicom", recorder.successes.get(1).getString("net_type"));
        assertNotNull(recorder.successes.get(1).getString("access_token"));
        // The cached code is used up and the SIM has no number, so the third request fails with
        // the unicom code "2" and the success count stays at 2.
        service.getAuthToken(recorder);
        idle();
        assertEquals(2, recorder.successes.size());
        assertEquals("2", recorder.errors.get(0).platformErrorCode);
    }

    @Test
    public void unsupportedSimAndMissingConfigFailAtOnce() {
        // 31026 belongs to none of the three carriers.
        setSim("31026", "5551234567");
        IOnekeyLoginService service = create(false);
        Recorder phone = new Recorder();
        service.getPhoneInfo(phone);
        // Both results are checked without idle(), so the unsupported SIM is refused with -2
        // before the first assertion runs.
        assertEquals("-2", onlyErrorCode(phone));
        Recorder token = new Recorder();
        service.getAuthToken(token);
        assertEquals("-2", onlyErrorCode(token));
        // Both calls give the same code, so only errorType tells that the failure came from the
        // token call.
        assertEquals(2, token.errors.get(0).errorType);

        // The SIM is a mobile one again, but this service was built without a mobile config, hence
        // -3.
        setSim("46000", "13812345678");
        Recorder noConfig = new Recorder();
        service.getPhoneInfo(noConfig);
        assertEquals("-3", onlyErrorCode(noConfig));
    }

    @Test
    public void settingsSwitchOffOrDemandBeforeAnyRequest() throws Exception {
        IOnekeyLoginService service = create(true);
        OnekeySettingManager.instance().updateSettings(new JSONObject().put("cm_enable", false));
        Recorder off = new Recorder();
        service.getAuthToken(off);
        // A carrier that is switched off is refused with -5, checked here without idle().
        assertEquals("-5", onlyErrorCode(off));
        setSim("46011", "13312345678");
        // Because the update replaces every value, this call also turns mobile back on while it
        // turns telecom off.
        OnekeySettingManager.instance().updateSettings(new JSONObject().put("ct_enable", false));
        Recorder telecomOff = new Recorder();
        service.getPhoneInfo(telecomOff);
        idle();
        assertEquals("-5", onlyErrorCode(telecomOff));
        setSim("46000", "13812345678");

        // Wifi without mobile data is status 2, not cellular data, so the demand for mobile data
        // fails with -6.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        OnekeySettingManager.instance().updateSettings(new JSONObject().put("cm_need_data_mobile", true));
        Recorder noData = new Recorder();
        service.getPhoneInfo(noData);
        assertEquals("-6", onlyErrorCode(noData));

        // This update resets cm_need_data_mobile to false, so on the same wifi network only the
        // phone permission is demanded.
        OnekeySettingManager.instance().updateSettings(new JSONObject().put("cm_need_phone_permission", true));
        Recorder noPermission = new Recorder();
        // Clearing here lets the next check see only this request's events: a request refused for
        // the permission must not emit one_click_number_request_send.
        mEvents.clear();
        service.getPhoneInfo(noPermission);
        assertEquals("-7", onlyErrorCode(noPermission));
        assertFalse(mEvents.contains("one_click_number_request_send"));
        // Once READ_PHONE_STATE is granted, the same service and settings succeed.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Recorder granted = new Recorder();
        service.getPhoneInfo(granted);
        idle();
        assertEquals(1, granted.successes.size());
    }

    @Test
    public void unicomTimeoutShorterThanTheAnswerReportsMinus8Only() throws Exception {
        setSim("46001", "18612345678");
        // The setting is made before the service is built, and a 0 ms timeout expires before the
        // unicom answer arrives.
        OnekeySettingManager.instance().updateSettings(new JSONObject().put("cu_timeout", 0));
        IOnekeyLoginService service = create(true);
        Recorder recorder = new Recorder();
        service.getAuthToken(recorder);
        idle();
        // onlyErrorCode also proves that the late answer added neither a success nor a second
        // error; errorType 3 marks the access-code step.
        assertEquals("-8", onlyErrorCode(recorder));
        assertEquals(3, recorder.errors.get(0).errorType);
        assertEquals("-8", lastEvent("one_click_login_token_response").getString("error_code"));
    }

    @Test
    public void carrierErrorAnswersReachOnErrorWithTheirCode() throws Exception {
        // With no line number, the mobile SDK answers with its own error, which reaches onError
        // unchanged as platformErrorCode.
        setSim("46000", null);
        IOnekeyLoginService service = create(true);
        Recorder mobile = new Recorder();
        service.getPhoneInfo(mobile);
        idle();
        assertEquals("200010", onlyErrorCode(mobile));

        setSim("46001", null);
        Recorder unicom = new Recorder();
        service.getAuthToken(unicom);
        idle();
        assertEquals("2", onlyErrorCode(unicom));
        assertEquals(3, unicom.errors.get(0).errorType);
        // The token event names the carrier as china_unicom, not the word that getCarrier returns.
        assertEquals("china_unicom", lastEvent("one_click_login_token_response").getString("carrier"));
    }

    @Test
    public void cancelDropsQueuedAndLateResults() {
        IOnekeyLoginService service = create(true);
        Recorder mobile = new Recorder();
        service.getPhoneInfo(mobile);
        // cancel comes before idle(), so the mobile result is still queued when it is dropped.
        service.cancel();
        idle();
        assertEquals(0, mobile.successes.size());

        setSim("46001", "18612345678");
        Recorder unicom = new Recorder();
        service.getAuthToken(unicom);
        service.cancel();
        idle();
        assertEquals(0, unicom.successes.size());
        // For unicom both lists stay empty, so after cancel neither callback fires at all.
        assertEquals(0, unicom.errors.size());
    }
}
