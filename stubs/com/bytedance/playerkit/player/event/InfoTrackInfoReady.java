// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoTrackInfoReady (not served here), code 3013.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoTrackInfoReady extends Event {
    public int trackType;
    public java.util.List<com.bytedance.playerkit.player.source.Track> tracks;

    public InfoTrackInfoReady() { super(3013); }
}
