// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoSubtitleChanged (not served here), code 3022.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoSubtitleChanged extends Event {
    public com.bytedance.playerkit.player.source.Subtitle pre;
    public com.bytedance.playerkit.player.source.Subtitle current;

    public InfoSubtitleChanged() { super(3022); }
}
