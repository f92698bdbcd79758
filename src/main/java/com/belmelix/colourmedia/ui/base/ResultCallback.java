package com.belmelix.colourmedia.ui.base;

/**
 * Receives one result of type T from whatever accepted this callback.
 */
public interface ResultCallback<T> {
    void onResult(T data);
}
