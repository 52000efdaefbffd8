// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.playback.event.StateUnbindPlayer (not served here), code 20002.
package com.bytedance.playerkit.player.playback.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateUnbindPlayer extends Event {
    public com.bytedance.playerkit.player.Player player;

    public StateUnbindPlayer() { super(20002); }
}
