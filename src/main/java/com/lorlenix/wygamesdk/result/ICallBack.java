package com.lorlenix.wygamesdk.result;

/**
 * The SDK's internal callback for one step of init, login or pay.
 */
public interface ICallBack<T> {
    void onSuccess(T result);

    /**
     * msg is the only detail of a failure, so callers can tell failures apart only by its text.
     */
    void onFail(String msg);
}
