/*
 * Stand-in for the China Telecom login SDK: the timeouts of a pre-login, in ms. See CtAuth.
 */
package cn.com.chinatelecom.account.api;

public class CtSetting {
    final int mConnTimeout;
    final int mReadTimeout;
    final int mTotalTimeout;

    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
        this.mConnTimeout = connTimeout;
        this.mReadTimeout = readTimeout;
        this.mTotalTimeout = totalTimeout;
    }
}
