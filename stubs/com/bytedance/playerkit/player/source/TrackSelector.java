// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.source.TrackSelector (not served here).
package com.bytedance.playerkit.player.source;

import java.util.List;

public interface TrackSelector {
    int TYPE_PLAY = 0;

    Track selectTrack(int type, int trackType, List<Track> tracks, MediaSource source);
}
