/*
 * Stand-in for the speed-test client library (not served): a real timed transfer over HTTP.
 * A download reads http://host:port/path for at most the given time; an upload then posts bytes to
 * the same address. The setting speedtest.url (a system property), when set, sends the transfer
 * there instead, e.g. to the server stand-in's download file on this machine. Times are
 * SystemClock.elapsedRealtime() milliseconds.
 */
package net.speedtest.client;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;

public class SpeedTester {
    private static final int CHUNK = 16 * 1024;

    private SpeedTestListener listener;
    private int timeout;
    private volatile TestType type;
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;
    private String address;
    private int duration;
    private long startTime;
    /** [time, bytes] of each chunk moved in the last second, and their sum. */
    private final ArrayDeque<long[]> chunks = new ArrayDeque<>();
    private long windowBytes;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setListener(SpeedTestListener listener) {
        this.listener = listener;
    }

    public TestType getType() {
        return type;
    }

    public synchronized SpeedResult getResult() {
        long now = SystemClock.elapsedRealtime();
        while (!chunks.isEmpty() && chunks.peekFirst()[0] <= now - 1000) {
            windowBytes -= chunks.removeFirst()[1];
        }
        return new SpeedResult(windowBytes, startTime, now);
    }

    /** Runs on the calling thread until the file ends, durationMs passes or stop() is called. */
    public void startDownloadTest(String host, int port, String path, int durationMs) {
        address = System.getProperty("speedtest.url", "http://" + host + ":" + port + path);
        duration = durationMs;
        run(TestType.DOWNLOAD);
    }

    /** Posts bytes to the last test's address for the same time. */
    public void startUpload() {
        run(TestType.UPLOAD);
    }

    public void stop() {
        stopped = true;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    private void run(TestType testType) {
        synchronized (this) {
            type = testType;
            chunks.clear();
            windowBytes = 0;
            startTime = SystemClock.elapsedRealtime();
        }
        byte[] buffer = new byte[CHUNK];
        HttpURLConnection open = null;
        try {
            open = (HttpURLConnection) new URL(address).openConnection();
            connection = open;
            open.setConnectTimeout(timeout);
            open.setReadTimeout(timeout);
            listener.onStart(getResult());
            boolean more = true;
            if (testType == TestType.DOWNLOAD) {
                InputStream in = open.getInputStream();
                while (more && !stopped) {
                    int n = in.read(buffer);
                    more = n >= 0 && count(n);
                }
                in.close();
            } else {
                open.setDoOutput(true);
                open.setChunkedStreamingMode(CHUNK);
                OutputStream out = open.getOutputStream();
                while (more && !stopped) {
                    out.write(buffer);
                    more = count(CHUNK);
                }
                out.close();
                open.getResponseCode();
            }
            if (stopped) {
                listener.onCancel(SpeedError.CANCELLED, "stopped");
            } else {
                listener.onFinish(getResult());
                listener.onComplete();
            }
        } catch (IOException e) {
            listener.onError(stopped ? SpeedError.CANCELLED : SpeedError.CONNECTION_ERROR, e.getMessage());
        } finally {
            if (open != null) {
                open.disconnect();
            }
        }
    }

    /** Records a chunk; false once the test's time is up. */
    private boolean count(int bytes) {
        long now = SystemClock.elapsedRealtime();
        synchronized (this) {
            chunks.addLast(new long[]{now, bytes});
            windowBytes += bytes;
        }
        listener.onProgress(Math.min(100f, (now - startTime) * 100f / duration), getResult());
        return now - startTime < duration;
    }
}
