// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.ActionSeekTo (not served here), code 1003.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionSeekTo extends Event {
    public long from;
    public long to;

    public ActionSeekTo() { super(1003); }
}
