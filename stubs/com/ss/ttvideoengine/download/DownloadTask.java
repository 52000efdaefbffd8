// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.download.DownloadTask (not served here): a download's
// key, state (0 init, 1 waiting, 2 running, 3 suspended, 4 canceling, 5 completed), bytes and error.
package com.ss.ttvideoengine.download;

import com.ss.ttvideoengine.utils.Error;

public abstract class DownloadTask {
    public static final int STATE_INIT = 0, STATE_WAITING = 1, STATE_RUNNING = 2, STATE_SUSPENDED = 3,
            STATE_CANCELING = 4, STATE_COMPLETED = 5;
    public static final int ERROR_CANCELED = -9995;

    final String key;
    volatile int state;
    volatile Error error;
    volatile long bytesReceived, bytesExpectedToReceive;

    DownloadTask(String key) { this.key = key; }

    public String getKey() { return key; }

    public int getState() { return state; }

    public Error getError() { return error; }

    public long getBytesReceived() { return bytesReceived; }

    public long getBytesExpectedToReceive() { return bytesExpectedToReceive; }

    public float getProgress() {
        return bytesExpectedToReceive > 0 ? bytesReceived / (float) bytesExpectedToReceive : 0f;
    }

    public void resume() { Downloader.getInstance().resume(this); }

    public void suspend() { Downloader.getInstance().suspend(this); }

    public void invalidateAndCancel() { Downloader.getInstance().cancel(this); }
}
