/*
 * Pay callback: success gives a notice id and an extra string; failure gives a message.
 */
package com.xh.libcommon.listener;

public interface IPayListener {
    void onSuccess(String paySuccessNoticeId, String obj);

    void onCancel(String msg);

    void onFailed(String msg, String obj);
}
