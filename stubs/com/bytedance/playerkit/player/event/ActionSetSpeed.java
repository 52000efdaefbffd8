// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.ActionSetSpeed (not served here), code 1008.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionSetSpeed extends Event {
    public float speed;

    public ActionSetSpeed() { super(1008); }
}
