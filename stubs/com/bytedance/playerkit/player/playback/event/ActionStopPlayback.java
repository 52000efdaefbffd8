// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.playback.event.ActionStopPlayback (not served here), code 10003.
package com.bytedance.playerkit.player.playback.event;

import com.bytedance.playerkit.utils.event.Event;

public class ActionStopPlayback extends Event {
    public ActionStopPlayback() { super(10003); }
}
