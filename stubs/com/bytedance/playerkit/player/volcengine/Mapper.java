// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.Mapper (not served here): turns a
// source into the engine's preload source for the track the selector picks.
package com.bytedance.playerkit.player.volcengine;

import com.bytedance.playerkit.player.cache.CacheKeyFactory;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.source.Track;
import com.bytedance.playerkit.player.source.TrackSelector;
import com.ss.ttvideoengine.source.DirectUrlSource;
import com.ss.ttvideoengine.strategy.source.StrategySource;

import java.util.List;

public final class Mapper {
    public static StrategySource mediaSource2StrategySource(MediaSource source, CacheKeyFactory keyFactory,
            TrackSelector selector, int selectType) {
        List<Track> tracks = source.getTracks(Track.TRACK_TYPE_VIDEO);
        if (tracks.isEmpty()) return null;
        Track track = selector == null ? tracks.get(0) : selector.selectTrack(selectType, Track.TRACK_TYPE_VIDEO, tracks, source);
        String key = track.getFileHash() != null ? track.getFileHash()
                : keyFactory != null ? keyFactory.generateCacheKey(track.getUrl()) : null;
        return new DirectUrlSource(source.getMediaId(), track.getUrl(), key);
    }
}
