// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.ActionStop (not served here), code 1005.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionStop extends Event {
    public ActionStop() { super(1005); }
}
