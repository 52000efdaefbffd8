// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoSubtitleWillChange (not served here), code 3020.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoSubtitleWillChange extends Event {
    public com.bytedance.playerkit.player.source.Subtitle current;
    public com.bytedance.playerkit.player.source.Subtitle target;

    public InfoSubtitleWillChange() { super(3020); }
}
