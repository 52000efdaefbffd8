// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.StatePaused (not served here), code 2005.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StatePaused extends Event {
    public StatePaused() { super(2005); }
}
