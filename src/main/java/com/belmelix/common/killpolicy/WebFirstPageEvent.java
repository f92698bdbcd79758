/*
 * Event carrying one flag, enabled, which is set when it is constructed.
 */
package com.belmelix.common.killpolicy;

public class WebFirstPageEvent {
    public boolean enabled;

    public WebFirstPageEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
