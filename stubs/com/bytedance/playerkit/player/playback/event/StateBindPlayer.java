// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.playback.event.StateBindPlayer (not served here), code 20001.
package com.bytedance.playerkit.player.playback.event;

import com.bytedance.playerkit.utils.event.Event;

public class StateBindPlayer extends Event {
    public com.bytedance.playerkit.player.Player player;

    public StateBindPlayer() { super(20001); }
}
