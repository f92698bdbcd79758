/*
 * Stand-in for the speed-test client library (not served): a live reading of a test, the bytes
 * moved in the last second and the test's start and current time (ms).
 */
package net.speedtest.client;

public class SpeedResult {
    private final Long bytes;
    private final long startTime;
    private final long currentTime;

    SpeedResult(long bytes, long startTime, long currentTime) {
        this.bytes = bytes;
        this.startTime = startTime;
        this.currentTime = currentTime;
    }

    public Long getBytes() {
        return bytes;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}
