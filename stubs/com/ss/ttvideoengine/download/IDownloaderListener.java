// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.download.IDownloaderListener (not served here).
package com.ss.ttvideoengine.download;

import com.ss.ttvideoengine.utils.Error;

import java.util.List;

public interface IDownloaderListener {
    void downloaderDidLoadAllTask(Downloader downloader, List<DownloadTask> allTasks, Error error);

    void downloaderDidComplete(Downloader downloader, DownloadTask task, Error error);

    void downloaderWriteData(Downloader downloader, DownloadTask task, long bytesWritten, long timeMS);

    void downloaderOnProgress(Downloader downloader, DownloadTask task, long current, long total);

    void downloaderDidResume(Downloader downloader, DownloadTask task, long fileOffset, long expectedTotalBytes);

    void downloaderStateChanged(Downloader downloader, DownloadTask task, int state);
}
