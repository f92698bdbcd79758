/*
 * Stand-in for the speed-test client library (not served): what a tester reports while it runs.
 */
package net.speedtest.client;

public interface SpeedTestListener {
    void onError(SpeedError speedError, String errorMessage);

    void onStart(SpeedResult result);

    void onCancel(SpeedError error, String result);

    void onFinish(SpeedResult result);

    void onProgress(float percent, SpeedResult result);

    void onComplete();
}
