// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.StateStarted (not served here), code 2004.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateStarted extends Event {
    public StateStarted() { super(2004); }
}
