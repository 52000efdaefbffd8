// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoBufferingUpdate (not served here), code 3009.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoBufferingUpdate extends Event {
    public int percent;

    public InfoBufferingUpdate() { super(3009); }
}
