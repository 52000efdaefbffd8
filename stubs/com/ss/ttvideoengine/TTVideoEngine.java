// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.TTVideoEngine (not served here). An engine instance
// describes what its VolcPlayer plays (id, size, duration, bitrate); it decodes nothing. The static side keeps the
// settings and the preload queue; a cached file here is only a record of what was asked to be preloaded.
package com.ss.ttvideoengine;

import android.util.SparseArray;

import com.bytedance.playerkit.player.source.Track;
import com.bytedance.playerkit.player.volcengine.utils.DataLoaderListenerAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TTVideoEngine implements TTVideoEngineInterface {
    private static final SparseArray<String> STRING_VALUES = new SparseArray<>();
    private static final Map<String, Long> PRELOADED = new ConcurrentHashMap<>();
    private static volatile DataLoaderListenerAdapter dataLoaderListener;
    private static volatile int playerOutputLog;

    private String videoId;
    private int duration, width, height;
    private final VideoFormatInfo formatInfo = new VideoFormatInfo();

    public static void setPlayerOutputLog(int level) { playerOutputLog = level; }

    public static synchronized void setStringValue(int key, String value) { STRING_VALUES.put(key, value); }

    public static void setDataLoaderListener(DataLoaderListenerAdapter listener) { dataLoaderListener = listener; }

    public static void addTask(PreloaderURLItem item) {
        String key = item.source.cacheKey() != null ? item.source.cacheKey() : item.source.url();
        if (key != null) PRELOADED.put(key, item.preloadSize);
    }

    public static void removeCacheFile(String key, DataLoaderHelper.CacheFileType type) {
        if (key != null) PRELOADED.remove(key);
    }

    /** Called by the stand-in VolcPlayer when it prepares or changes track. */
    public void update(String videoId, Track track, int duration) {
        this.videoId = videoId;
        this.duration = duration;
        width = track.getVideoWidth();
        height = track.getVideoHeight();
        formatInfo.bitrate = track.getBitrate();
    }

    @Override public int getDuration() { return duration; }

    @Override public String getVideoID() { return videoId; }

    @Override public int getVideoWidth() { return width; }

    @Override public int getVideoHeight() { return height; }

    @Override public VideoFormatInfo getVideoFormatInfo() { return formatInfo; }

    /** No engine log is kept here. */
    @Override public EngineDataSource getVideoEngineDataSource() { return null; }
}
