// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.download.Downloader (not served here): downloads each
// task's url over HTTP (resuming with a Range request) into <files>/ttdownload/<key>, one at a time, and keeps the
// task list in preferences so loadAllTasks finds it again. Listener calls arrive on the main thread. The player's media
// loader reads a completed download by its key (completedFile).
package com.ss.ttvideoengine.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ss.ttvideoengine.utils.Error;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader {
    private static final Downloader INSTANCE = new Downloader();
    private final Map<String, DownloadURLTask> tasks = new LinkedHashMap<>();
    private final Map<DownloadTask, Boolean> stopping = new java.util.concurrent.ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Downloader");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile IDownloaderListener listener;
    private SharedPreferences store;
    private File dir;

    public static Downloader getInstance() { return INSTANCE; }

    public void setListener(IDownloaderListener listener) { this.listener = listener; }

    public synchronized void loadAllTasks(Context context) {
        store = context.getSharedPreferences("ttdownload_tasks", Context.MODE_PRIVATE);
        dir = new File(context.getFilesDir(), "ttdownload");
        dir.mkdirs();
        for (String key : store.getAll().keySet()) {
            if (tasks.containsKey(key)) continue;
            try {
                JSONObject o = new JSONObject(store.getString(key, "{}"));
                JSONArray a = o.getJSONArray("urls");
                String[] urls = new String[a.length()];
                for (int i = 0; i < urls.length; i++) urls[i] = a.getString(i);
                DownloadURLTask t = new DownloadURLTask(key, urls, o.optString("vid"));
                t.taskDescription = o.optString("desc", null);
                t.bytesExpectedToReceive = o.optLong("total");
                t.bytesReceived = file(t).length();
                int s = o.optInt("state");
                // A download cut short by the process ending waits to be resumed.
                t.state = s == DownloadTask.STATE_COMPLETED ? s : s == DownloadTask.STATE_INIT ? s : DownloadTask.STATE_SUSPENDED;
                tasks.put(key, t);
            } catch (JSONException e) {
                store.edit().remove(key).apply();
            }
        }
        List<DownloadTask> all = new ArrayList<>(tasks.values());
        post(l -> l.downloaderDidLoadAllTask(this, all, null));
    }

    public synchronized DownloadURLTask urlTask(String[] urls, String key, String videoId) {
        if (store == null) return null;
        DownloadURLTask t = tasks.get(key);
        if (t == null) {
            t = new DownloadURLTask(key, urls, videoId);
            tasks.put(key, t);
            save(t);
        }
        return t;
    }

    synchronized void save(DownloadURLTask t) {
        if (store == null || !tasks.containsKey(t.key)) return;
        try {
            JSONObject o = new JSONObject().put("vid", t.videoId).put("desc", t.taskDescription)
                    .put("total", t.bytesExpectedToReceive).put("state", t.state).put("urls", new JSONArray(java.util.Arrays.asList(t.urls)));
            store.edit().putString(t.key, o.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private File file(DownloadTask t) { return new File(dir, t.key); }

    /** The engine's media loader reads the download cache: a completed download's file for a file key, or null. */
    public synchronized File completedFile(String key) {
        DownloadURLTask t = key == null ? null : tasks.get(key);
        return t != null && t.state == DownloadTask.STATE_COMPLETED && t.error == null ? file(t) : null;
    }

    private void post(java.util.function.Consumer<IDownloaderListener> call) {
        main.post(() -> { IDownloaderListener l = listener; if (l != null) call.accept(l); });
    }

    private void setState(DownloadTask t, int state) {
        t.state = state;
        if (t instanceof DownloadURLTask) save((DownloadURLTask) t);
        post(l -> l.downloaderStateChanged(this, t, state));
    }

    void resume(DownloadTask t) {
        if (t.state == DownloadTask.STATE_WAITING || t.state == DownloadTask.STATE_RUNNING || t.state == DownloadTask.STATE_COMPLETED) return;
        t.error = null;
        stopping.remove(t);
        setState(t, DownloadTask.STATE_WAITING);
        executor.execute(() -> run((DownloadURLTask) t));
    }

    void suspend(DownloadTask t) {
        if (t.state != DownloadTask.STATE_WAITING && t.state != DownloadTask.STATE_RUNNING) return;
        stopping.put(t, false);
        if (t.state == DownloadTask.STATE_WAITING) setState(t, DownloadTask.STATE_SUSPENDED);
    }

    void cancel(DownloadTask t) {
        boolean active = t.state == DownloadTask.STATE_RUNNING;
        stopping.put(t, true);
        setState(t, DownloadTask.STATE_CANCELING);
        if (!active) finishCancel(t);
    }

    private void finishCancel(DownloadTask t) {
        synchronized (this) {
            tasks.remove(t.key);
            if (store != null) store.edit().remove(t.key).apply();
        }
        file(t).delete();
        t.error = new Error("kTTVideoErrorDomainDownload", DownloadTask.ERROR_CANCELED);
        t.state = DownloadTask.STATE_COMPLETED;
        post(l -> l.downloaderDidComplete(this, t, t.error));
    }

    private void run(DownloadURLTask t) {
        if (stopping.containsKey(t)) {
            if (stopping.get(t)) finishCancel(t);
            return;
        }
        setState(t, DownloadTask.STATE_RUNNING);
        File f = file(t);
        long offset = f.length();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(t.urls[0]).openConnection();
            if (offset > 0) c.setRequestProperty("Range", "bytes=" + offset + "-");
            int code = c.getResponseCode();
            if (code >= 400) throw new java.io.IOException("http " + code);
            if (code != HttpURLConnection.HTTP_PARTIAL) offset = 0;
            long len = c.getContentLengthLong();
            t.bytesExpectedToReceive = len < 0 ? -1 : offset + len;
            t.bytesReceived = offset;
            save(t);
            long start = offset, total = t.bytesExpectedToReceive;
            post(l -> l.downloaderDidResume(this, t, start, total));
            try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(f, offset > 0)) {
                byte[] buf = new byte[64 * 1024];
                long t0 = SystemClock.uptimeMillis();
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    t.bytesReceived += n;
                    long got = t.bytesReceived, written = n, ms = SystemClock.uptimeMillis() - t0;
                    post(l -> { l.downloaderWriteData(this, t, written, ms); l.downloaderOnProgress(this, t, got, total); });
                    if (stopping.containsKey(t)) break;
                }
            }
        } catch (Exception e) {
            t.error = new Error(String.valueOf(e.getMessage()), -1);
        }
        Boolean stop = stopping.remove(t);
        if (stop != null && stop) { finishCancel(t); return; }
        if (stop != null && t.error == null) { setState(t, DownloadTask.STATE_SUSPENDED); return; }
        if (t.error == null) t.bytesExpectedToReceive = t.bytesReceived;
        setState(t, DownloadTask.STATE_COMPLETED);
        post(l -> l.downloaderDidComplete(this, t, t.error));
    }
}
