// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.ActionSetStartWhenPrepared (not served here), code 1009.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionSetStartWhenPrepared extends Event {
    public boolean isStartWhenPrepared;

    public ActionSetStartWhenPrepared() { super(1009); }
}
