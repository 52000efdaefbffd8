// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.download.DownloadURLTask (not served here): a
// download of a media url into a file named by its key.
package com.ss.ttvideoengine.download;

public class DownloadURLTask extends DownloadTask {
    final String[] urls;
    final String videoId;
    volatile String taskDescription;
    volatile boolean hlsStandardEncrypt;

    DownloadURLTask(String key, String[] urls, String videoId) {
        super(key);
        this.urls = urls;
        this.videoId = videoId;
    }

    public String getTaskDescription() { return taskDescription; }

    public void setTaskDescription(String description) {
        taskDescription = description;
        Downloader.getInstance().save(this);
    }

    /** The stand-in downloads bytes as served; the flag is kept for the caller. */
    public void setIsHlsStandardEncrypt(boolean value) { hlsStandardEncrypt = value; }
}
