// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.StatePrepared (not served here), code 2003.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class StatePrepared extends Event {
    public StatePrepared() { super(2003); }
}
