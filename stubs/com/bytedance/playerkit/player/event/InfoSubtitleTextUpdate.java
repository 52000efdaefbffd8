// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoSubtitleTextUpdate (not served here), code 3021.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoSubtitleTextUpdate extends Event {
    public com.bytedance.playerkit.player.source.SubtitleText subtitleText;

    public InfoSubtitleTextUpdate() { super(3021); }
}
