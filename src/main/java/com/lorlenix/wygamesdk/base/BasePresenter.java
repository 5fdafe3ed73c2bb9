/*
 * Presenter contract with a single no-argument start() method.
 */
package com.lorlenix.wygamesdk.base;

public interface BasePresenter {
    void start();
}
