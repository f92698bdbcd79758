/*
 * Holds two public counters, both starting at zero, that subclasses inherit.
 */
package com.belmelix.common.web;

public class JsBridgeBase {

    public int loadCount = 0;
    public int errorCount = 0;
}
