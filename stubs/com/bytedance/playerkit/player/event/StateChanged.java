// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.StateChanged (not served here), code 2001.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateChanged extends Event {
    public int fromState;
    public int toState;

    public StateChanged() { super(2001); }
}
