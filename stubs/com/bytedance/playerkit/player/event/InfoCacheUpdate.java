// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoCacheUpdate (not served here), code 3016.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoCacheUpdate extends Event {
    public long cachedBytes;

    public InfoCacheUpdate() { super(3016); }
}
