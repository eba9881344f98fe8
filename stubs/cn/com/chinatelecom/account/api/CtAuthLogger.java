/*
 * Stand-in for the China Telecom login SDK: the logger that CtAuth.init takes. See CtAuth.
 */
package cn.com.chinatelecom.account.api;

public interface CtAuthLogger {

    void log(String message);
}
