/*
 * Stand-in for the speed-test client library (not served): why a test ended early.
 */
package net.speedtest.client;

public enum SpeedError {
    CONNECTION_ERROR, CANCELLED
}
