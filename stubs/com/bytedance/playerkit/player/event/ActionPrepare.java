// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.ActionPrepare (not served here), code 1001.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionPrepare extends Event {
    public ActionPrepare() { super(1001); }
}
