/*
 * Event carrying one text value, which is set when it is constructed.
 */
package com.belmelix.common.killpolicy;

public class WebTitleEvent {
    public String text;

    public WebTitleEvent(String text) {
        this.text = text;
    }
}
