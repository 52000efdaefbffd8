// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoTrackChanged (not served here), code 3015.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoTrackChanged extends Event {
    public int trackType;
    public com.bytedance.playerkit.player.source.Track pre;
    public com.bytedance.playerkit.player.source.Track current;

    public InfoTrackChanged() { super(3015); }
}
