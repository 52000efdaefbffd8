// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoProgressUpdate (not served here), code 3012.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoProgressUpdate extends Event {
    public long currentPosition;
    public long duration;

    public InfoProgressUpdate() { super(3012); }
}
