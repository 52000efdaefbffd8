// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.StateReleased (not served here), code 2007.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateReleased extends Event {
    public StateReleased() { super(2007); }
}
