// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoBufferingEnd (not served here), code 3008.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoBufferingEnd extends Event {
    public int bufferId;

    public InfoBufferingEnd() { super(3008); }
}
