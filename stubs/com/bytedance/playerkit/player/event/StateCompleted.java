// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.StateCompleted (not served here), code 2008.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateCompleted extends Event {
    public StateCompleted() { super(2008); }
}
