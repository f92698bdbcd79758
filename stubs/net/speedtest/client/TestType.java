/*
 * Stand-in for the speed-test client library (not served): the kind of test a tester runs.
 */
package net.speedtest.client;

public enum TestType {
    DOWNLOAD, UPLOAD
}
