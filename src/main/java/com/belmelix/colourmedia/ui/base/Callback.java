package com.belmelix.colourmedia.ui.base;

/**
 * Action with no arguments and no result, run when the caller decides.
 */
public interface Callback {
    void execute();
}
