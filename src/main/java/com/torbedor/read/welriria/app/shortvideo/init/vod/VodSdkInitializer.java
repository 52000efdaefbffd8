/*
 * Sets up the video player SDK at startup. It keeps the context, turns on engine logging when
 * InstallSourceUtil.sourceResolved is true, and sends engine and cache-module logs to LogSink. It
 * then builds the player config with custom track and subtitle selectors, runs a synchronous init
 * and throws unless the init state is 2. Only after that does it attach a data-loader listener
 * that reports transfer speed to the feed provider and start the download manager.
 */
package com.torbedor.read.welriria.app.shortvideo.init.vod;

import app.libbase.LogSink;

import app.cache.key.CacheKeys;

import player.volc.HlsKeyCallbacks;

import player.volc.VolcQualityResolver;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.playerkit.player.cache.CacheKeyFactory;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.source.Quality;
import com.bytedance.playerkit.player.source.Subtitle;
import com.bytedance.playerkit.player.source.SubtitleSelector;
import com.bytedance.playerkit.player.source.Track;
import com.bytedance.playerkit.player.source.TrackSelector;
import com.bytedance.playerkit.player.volcengine.VolcConfig;
import com.bytedance.playerkit.player.volcengine.VolcPlayerInit;
import com.bytedance.playerkit.player.volcengine.VolcPlayerInitConfig;
import com.bytedance.playerkit.player.volcengine.VolcQualityConfig;
import com.bytedance.playerkit.player.volcengine.utils.DataLoaderListenerAdapter;
import com.bytedance.playerkit.utils.Asserts;
import com.bytedance.playerkit.utils.L;
import com.bytedance.vcloud.cacheModule.utils.CmLog;
import com.ss.mediakit.medialoader.AVMDLLog;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;
import com.torbedor.read.welriria.PvLOG;
import com.torbedor.read.welriria.download.impl.service.PvVolcDownloadManager;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.provider.PvFeedProviderImpl;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel;

import java.util.List;

import app.service.PlayerProviderLocator;

import app.InstallSourceUtil;

/**
 * 火山引擎播放器 SDK 初始化
 */
public class VodSdkInitializer {

    /**
     * Written on each initialize call and kept for the life of the process.
     */
    private static Context appContext;

    public static void initialize(Context context, String appId, String appName,
                                   String appChannel, String appVersion,
                                   String reserved, String licenseUri) {
        appContext = context;
        // The same flag controls SDK logging and assertions, so both are on or off together.
        L.ENABLE_LOG = InstallSourceUtil.sourceResolved;
        Asserts.DEBUG = InstallSourceUtil.sourceResolved;
        if (InstallSourceUtil.sourceResolved) {
            TTVideoEngine.setPlayerOutputLog(1);
            AVMDLLog.turnOn(1, 1);
            TTVideoEngineLog.turnOn(1, 1);
        }
        TTVideoEngineLog.setListener(VodSdkInitializer::logDebug);
        CmLog.setAlogCallback(VodSdkInitializer::logCmLog);

        // Chooses a track by resolution. A quality the user picked wins. Otherwise a position
        // value above 1.6777216E06F asks for 1080 and anything else 720, and 1080 falls back to
        // 720 when no track is 1080. For example, position 2,000,000 with tracks at 720 and 540
        // gives 720. If no track matches, the first track is used, so an empty list throws.
        TrackSelector trackSelector = new TrackSelector() {
            @NonNull
            @Override
            public Track selectTrack(int index, int before, @NonNull List<Track> tracks, @NonNull MediaSource source) {
                int qualityRes = 0;
                VolcQualityConfig qualityConfig = VolcConfig.get(source).qualityConfig;
                if (qualityConfig != null && qualityConfig.userSelectedQuality != null)
                    qualityRes = qualityConfig.userSelectedQuality.getQualityRes();
                if (qualityRes <= 0) {
                    // The long is widened to float for the comparison with the float constant.
                    long pos = (long) PlayerProviderLocator.getPlayerProvider().getPositionFlow().getValue();
                    if (pos > 1.6777216E06F) qualityRes = 1080;
                    else qualityRes = 720;
                    if (findTrack(tracks, 1080) == null) qualityRes = 720;
                }
                for (Track track : tracks) {
                    Quality quality = track.getQuality();
                    if (quality != null && quality.getQualityRes() == qualityRes) return track;
                }
                return tracks.get(0);
            }
        };

        SubtitleSelector subtitleSelector = new SubtitleSelector() {
            @NonNull
            @Override
            public Subtitle selectSubtitle(@NonNull MediaSource source, @NonNull List<Subtitle> subtitles) {
                // The language id comes from the source's short_series_id extra. If no subtitle
                // has that id, the first is taken, so an empty list throws.
                int languageId = PvLordeRexPlayerViewModel.Companion.getOrderOrDefault(source.getExtra("short_series_id", String.class));
                for (Subtitle s : subtitles) {
                    if (s.getLanguageId() == languageId) return s;
                }
                return subtitles.get(0);
            }
        };

        PvAppUrlRefreshFetcher.UrlRefreshFetcherFactory appUrlRefreshFetcherFactory = new PvAppUrlRefreshFetcher.UrlRefreshFetcherFactory();

        VolcPlayerInitConfig volcPlayerInitConfig = new VolcPlayerInitConfig.Builder()
                .setContext(context)
                .setAppInfo(new VolcPlayerInitConfig.AppInfo.Builder()
                        .setAppId(appId)
                        .setAppName(appName)
                        .setAppChannel(appChannel)
                        .setAppVersion(appVersion)
                        .setLicenseUri(licenseUri)
                        .build())
                .setCacheKeyFactory(CacheKeyFactory.DEFAULT)
                .setTrackSelector(trackSelector)
                .setSubtitleSelector(subtitleSelector)
                .setConfigUpdater(VolcQualityResolver.INSTANCE)
                .setHlsCustomKeyCallback(HlsKeyCallbacks.INSTANCE)
                .setUrlRefreshFetcherFactory(appUrlRefreshFetcherFactory)
                .build();
        VolcPlayerInit.config(volcPlayerInitConfig);

        // The cache directory's absolute path is passed to the engine under key 111 after the
        // config is set and before init runs.
        TTVideoEngine.setStringValue(111, CacheKeys.INSTANCE.getMdlDir().getAbsolutePath());

        VolcPlayerInit.initSync();
        // Any state other than 2 aborts with an exception, so the listener and download manager
        // below are never set up after a failed init.
        if (VolcPlayerInit.getInitState() != 2) {
            throw new IllegalStateException("VolcPlayerInit init failed, state=" + VolcPlayerInit.getInitState());
        }

        TTVideoEngine.setDataLoaderListener(new DataLoaderListenerAdapter() {
            @Override
            public void onNotify(int what, long arg1, long arg2, String message) {
                super.onNotify(what, arg1, arg2, message);

                // Only message 2 with a positive size and time is used, which also avoids dividing
                // by zero. Speed is arg1 divided by arg2 over 1000, so arg1 500000 and arg2 250
                // give 500000 / 0.25 = 2,000,000.
                if (what == 2 && arg1 > 0 && arg2 > 0) {
                    float speed = arg1 / (arg2 / 1000f);
                    L.v(this, "onNotify", "size", arg1, "ts", arg2, "speed", speed, message);
                    PvFeedProviderImpl.INSTANCE.updateSpeed(speed);
                }
            }
        });

        PvVolcDownloadManager.INSTANCE.init(context);
    }

    private static void logDebug(String msg) {
        LogSink.log("PvVodSDK", msg, PvLOG.PvLEVEL.DEBUG);
    }

    private static void logCmLog(CmLog.LogLevel level, String tag, String msg) {
        LogSink.log(tag, msg, toPvLevel(level));
    }

    /**
     * Maps the four known cache-module levels one to one. Any other level is logged as VERBOSE.
     */
    private static PvLOG.PvLEVEL toPvLevel(CmLog.LogLevel level) {
        switch (level) {
            case D: return PvLOG.PvLEVEL.DEBUG;
            case I: return PvLOG.PvLEVEL.INFO;
            case W: return PvLOG.PvLEVEL.WARN;
            case E: return PvLOG.PvLEVEL.ERROR;
            default: return PvLOG.PvLEVEL.VERBOSE;
        }
    }

    /**
     * Returns the first track whose quality has this resolution, skipping tracks with no quality,
     * or null when none match.
     */
    private static Track findTrackByRes(@NonNull List<Track> tracks, int qualityRes) {
        for (Track track: tracks) {
            Quality quality = track.getQuality();
            if (quality != null && quality.getQualityRes() == qualityRes) return track;
        }
        return null;
    }

    /**
     * Package-visible entry to the lookup, used by the track selector to test whether a 1080 track
     * exists.
     */
    static Track findTrack(List<Track> tracks, int qualityRes) {
        return findTrackByRes(tracks, qualityRes);
    }
}
