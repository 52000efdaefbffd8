// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.playback.event.ActionStartPlayback (not served here), code 10002.
package com.bytedance.playerkit.player.playback.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionStartPlayback extends Event {
    public ActionStartPlayback() { super(10002); }
}
