// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.source.SubtitleSelector (not served here).
package com.bytedance.playerkit.player.source;

import java.util.List;

public interface SubtitleSelector {
    Subtitle selectSubtitle(MediaSource source, List<Subtitle> subtitles);
}
