/*
 * Stand-in for the China Telecom login SDK's listener (the real SDK is not served by any
 * registry). See CtAuth.
 */
package cn.com.chinatelecom.account.api;

public interface ResultListener {

    void onResult(String result);
}
