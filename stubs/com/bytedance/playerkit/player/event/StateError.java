// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.StateError (not served here), code 2009.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateError extends Event {
    public com.bytedance.playerkit.player.PlayerException e;

    public StateError() { super(2009); }
}
