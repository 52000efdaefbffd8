// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.StateStopped (not served here), code 2006.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateStopped extends Event {
    public StateStopped() { super(2006); }
}
