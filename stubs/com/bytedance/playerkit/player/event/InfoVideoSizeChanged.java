// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoVideoSizeChanged (not served here), code 3002.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoVideoSizeChanged extends Event {
    public int videoWidth;
    public int videoHeight;

    public InfoVideoSizeChanged() { super(3002); }
}
