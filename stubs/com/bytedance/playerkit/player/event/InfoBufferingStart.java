// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.event.InfoBufferingStart (not served here), code 3007.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoBufferingStart extends Event {
    public int bufferId;
    public int bufferingType;
    public int bufferingStage;
    public int bufferingReason;

    public InfoBufferingStart() { super(3007); }

    /** Labels for logs; the stand-in player never buffers, so it sends no such event. */
    public static String mapBufferingType(int type) { return "type_" + type; }

    public static String mapBufferingStage(int stage) { return "stage_" + stage; }

    public static String mapBufferingReason(int reason) { return "reason_" + reason; }
}
