// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.ActionRelease (not served here), code 1006.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionRelease extends Event {
    public ActionRelease() { super(1006); }
}
