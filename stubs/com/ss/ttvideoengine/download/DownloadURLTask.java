// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.download.DownloadURLTask (not served here): a
// download of a media url into a file named by its key.
package com.ss.ttvideoengine.download;

public class DownloadURLTask extends DownloadTask {
    final String[] urls;
    final String videoId;
    volatile String taskDescription;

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
}
