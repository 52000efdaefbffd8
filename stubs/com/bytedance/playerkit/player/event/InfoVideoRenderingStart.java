// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoVideoRenderingStart (not served here), code 3004.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoVideoRenderingStart extends Event {
    public InfoVideoRenderingStart() { super(3004); }
}
