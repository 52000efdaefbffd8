// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.StatePreparing (not served here), code 2002.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StatePreparing extends Event {
    public StatePreparing() { super(2002); }
}
