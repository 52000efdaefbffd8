// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoAudioRenderingStart (not served here), code 3006.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoAudioRenderingStart extends Event {
    public InfoAudioRenderingStart() { super(3006); }
}
