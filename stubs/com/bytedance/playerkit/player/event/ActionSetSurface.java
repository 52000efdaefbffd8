// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.ActionSetSurface (not served here), code 1007.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionSetSurface extends Event {
    public android.view.Surface surface;

    public ActionSetSurface() { super(1007); }
}
