/*
 * Event carrying one flag, enabled; the no-argument constructor leaves it false.
 */
package com.belmelix.common.killpolicy;

public class WebBackButtonEvent {
    public boolean enabled;

    public WebBackButtonEvent() {
    }

    public WebBackButtonEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
