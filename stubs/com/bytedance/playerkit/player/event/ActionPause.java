// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.ActionPause (not served here), code 1004.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionPause extends Event {
    public ActionPause() { super(1004); }
}
