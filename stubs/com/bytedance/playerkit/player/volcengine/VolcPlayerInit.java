// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.VolcPlayerInit (not served here):
// keeps the init config; initSync needs a config with a context and then reports state 2 (initialized).
package com.bytedance.playerkit.player.volcengine;

public final class VolcPlayerInit {
    public static final int INIT_STATE_IDLE = 0, INIT_STATE_INITIALIZING = 1, INIT_STATE_SUCCESS = 2, INIT_STATE_ERROR = 3;

    private static VolcPlayerInitConfig config;
    private static int initState = INIT_STATE_IDLE;

    public static void config(VolcPlayerInitConfig c) { config = c; }

    public static VolcPlayerInitConfig config() { return config; }

    public static void initSync() {
        initState = config != null && config.context != null ? INIT_STATE_SUCCESS : INIT_STATE_ERROR;
    }

    public static int getInitState() { return initState; }
}
