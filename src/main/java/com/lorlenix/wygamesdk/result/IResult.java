package com.lorlenix.wygamesdk.result;

/**
 * The game's callback for one SDK call.
 */
public interface IResult<T> {
    void onSuccess(T result);

    /**
     * msg is the only detail of a failure. No code or exception comes with it.
     */
    void onFail(String msg);
}
