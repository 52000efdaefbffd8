// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoTrackWillChange (not served here), code 3014.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoTrackWillChange extends Event {
    public int trackType;
    public com.bytedance.playerkit.player.source.Track current;
    public com.bytedance.playerkit.player.source.Track target;

    public InfoTrackWillChange() { super(3014); }
}
