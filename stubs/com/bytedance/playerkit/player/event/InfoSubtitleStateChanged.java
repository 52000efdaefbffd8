// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoSubtitleStateChanged (not served here), code 3017.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoSubtitleStateChanged extends Event {
    public boolean enabled;

    public InfoSubtitleStateChanged() { super(3017); }
}
