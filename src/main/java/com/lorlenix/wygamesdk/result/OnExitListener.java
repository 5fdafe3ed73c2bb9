package com.lorlenix.wygamesdk.result;

public interface OnExitListener {
    /**
     * Takes no arguments, so anything the exit needs must be held by the listener itself.
     */
    void onExit();
}
