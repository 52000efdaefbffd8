// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.ActionStart (not served here), code 1002.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionStart extends Event {
    public ActionStart() { super(1002); }
}
