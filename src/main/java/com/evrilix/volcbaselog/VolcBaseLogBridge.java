/*
 * Gives native code @Keep static entry points that run repeating timers and issue HTTP GET and
 * POST requests, and it reports back through the two native callbacks. Timers and requests draw
 * ids from one counter under the same lock. Each timer calls callback(id) on its Timer thread
 * until it is cancelled, and updateTimer swaps in a new Timer under the same id. Each request runs
 * on a new thread and reports through callback1: the body on a 200 that was read, or else a null
 * message with the status code or -1.
 */
package com.evrilix.volcbaselog;

import android.util.Log;

import androidx.annotation.Keep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class VolcBaseLogBridge {
    /**
     * Gates log(); output stays off until enableLog(true).
     */
    private static boolean logEnabled = false;
    private static void log(String msg) {
        if (logEnabled) {
            Log.i("VolcBaseLogBridge", msg);
        }
    }
    /**
     * Maps a timer id to the Timer currently scheduled for it; read and written only under lock.
     */
    private static Map<Integer, Timer> timers = new HashMap<>();
    /**
     * Starts at 1 and is shared by timers and requests, so the two kinds draw from one id
     * sequence.
     */
    private static int idCounter = 1;
    private static final Object lock = new Object();
    @Keep
    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }
    @Keep
    public static int createTimer(int delayMs, int intervalMs) {
        Timer timer = new Timer();
        final int timerId;
        synchronized (lock) {
            timerId = idCounter;
            // The Timer is registered before it is scheduled, so a cancelTimer for this id can
            // find it.
            timers.put(timerId, timer);
            idCounter++;
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                callback(timerId);
            }
        }, delayMs, intervalMs);

        log("create timer id : " + timerId + ", interval ms : " + intervalMs);
        return timerId;
    }

    @Keep
    public static void updateTimer(int timerId, int intervalMs) {
        synchronized (lock) {
            Timer timer = timers.get(timerId);

            if (timer != null) {
                // Timer.cancel does not interrupt a tick that is already running, so one last
                // callback can still overlap the swap.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        callback(timerId);
                    }
                }, intervalMs, intervalMs);
                timers.put(timerId, timer);
                log("update timer id " + timerId + ", new interval ms : " + intervalMs);
            } else {
                log("update timer id " + timerId + " not find");
            }
        }
    }

    @Keep
    public static void cancelTimer(int timerId) {
        synchronized (lock) {
            Timer timer = timers.get(timerId);
            timers.remove(timerId);
            if (timer != null) {
                timer.cancel();
            }
            log("cancel timer id : " + timerId);
        }
    }

    @Keep
    public static int post(String url, Map<String, String> headers, byte[] data, int timeoutMs) {
        final int requestId;
        synchronized (lock) {
            requestId = idCounter;
            idCounter++;
            if (timeoutMs < 0) {
                timeoutMs = 10 * 1000;
            }
        }
        final int finalTimeoutMs = timeoutMs;
        Thread thread = new Thread(() -> httpPost(url, finalTimeoutMs, headers, data, requestId));
        thread.start();

        return requestId;
    }

    @Keep
    public static int get(String url, Map<String, String> headers, int timeoutMs) {
        final int requestId;
        synchronized (lock) {
            requestId = idCounter;
            idCounter++;
            if (timeoutMs < 0) {
                timeoutMs = 10 * 1000;
            }
        }
        final int finalTimeoutMs = timeoutMs;
        Thread thread = new Thread(() -> httpGet(url, finalTimeoutMs, headers, requestId));
        thread.start();
        return requestId;
    }

    /**
     * Called on each timer tick with the timer id.
     */
    public static native void callback(int id);
    /**
     * Called once a request finishes, with the request id, the status code or -1, and the body or
     * null.
     */
    public static native void callback1(int id, int code, String msg);

    /**
     * A 200 body is read in 4096-byte chunks, decoded once as a whole with the platform default
     * charset, and handed whole to callback1.
     */
    private static void httpGet(String url, int timeoutMs, Map headers, int requestId) {
        HttpURLConnection connection = null;
        // Stays -1 until a status code is read; the finally block decides from this value whether
        // to report.
        int response = -1;

        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);

            // A null headers map throws NullPointerException, which the IOException handler does
            // not catch; the finally block still reports -1 before it propagates.
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();

                connection.setRequestProperty(key, value);
            }

            response = connection.getResponseCode();
            // Only 200 has its body read; any other code, 204 included, ends as a null message, so
            // a 404 becomes callback1(id, 404, null).
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[4096];
                int bytesRead;
                ByteArrayOutputStream writer = new ByteArrayOutputStream();

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    writer.write(buffer, 0, bytesRead);
                }
                callback1(requestId, response, writer.toString());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            log(ex.toString());
            // A 200 whose body could not be read is set to -1 so the finally block reports it; any
            // other code keeps its value.
            if (response == HttpURLConnection.HTTP_OK) {
                response = -1;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Any other outcome reports a null message with the server's code, or -1 when no code
            // was read, as with a malformed url or a failed connect, or when a 200 body could not
            // be read. A 200 that was read was already reported in the try block.
            if (response != HttpURLConnection.HTTP_OK) {
                callback1(requestId, response, null);
            }
        }
    }

    /**
     * Follows httpGet's flow, but first writes data as the request body; data must be non-null.
     */
    private static void httpPost(String url, int timeoutMs, Map headers, byte[] data, int requestId) {
        HttpURLConnection connection = null;
        int response = -1;
        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);

            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                connection.setRequestProperty(key, value);
            }

            // Output must be enabled before getOutputStream; try-with-resources closes the stream
            // before the status code is read.
            connection.setDoOutput(true);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(data);
                os.flush();
            }

            response = connection.getResponseCode();

            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[4096];
                int bytesRead;
                ByteArrayOutputStream writer = new ByteArrayOutputStream();

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    writer.write(buffer, 0, bytesRead);
                }

                // The body is decoded with the platform default charset, both here and for the
                // callback.
                log("http post url " + url + " success, response msg : " + writer.toString());

                callback1(requestId, response, writer.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
            log(e.toString());
            if (response == HttpURLConnection.HTTP_OK) {
                response = -1;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Mirrors httpGet: it reports a null message unless a 200 body was already delivered.
            if (response != HttpURLConnection.HTTP_OK) {
                callback1(requestId, response, null);
            }
        }
    }
}
