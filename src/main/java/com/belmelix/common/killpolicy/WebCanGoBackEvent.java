/*
 * Event with no payload; its class alone tells subscribers what happened.
 */
package com.belmelix.common.killpolicy;

public class WebCanGoBackEvent {
}
