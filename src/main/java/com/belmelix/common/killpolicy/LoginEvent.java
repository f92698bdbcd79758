/*
 * Event with no payload; MyFragment subscribes to it on the main thread and shows the stored
 * account again.
 */
package com.belmelix.common.killpolicy;

public class LoginEvent {
}
