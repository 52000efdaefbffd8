// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoSubtitleInfoReady (not served here), code 3018.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoSubtitleInfoReady extends Event {
    public java.util.List<com.bytedance.playerkit.player.source.Subtitle> subtitles;

    public InfoSubtitleInfoReady() { super(3018); }
}
