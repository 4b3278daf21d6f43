/*
 * Generic result callback: a typed response on success, a message on error.
 */
package com.xh.libcommon.interfaces;

public interface CallBack<T> {
    void onSuccess(T response);

    void onError(String error);
}
