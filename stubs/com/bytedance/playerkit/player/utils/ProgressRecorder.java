// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.utils.ProgressRecorder (not served here):
// positions kept in memory by id.
package com.bytedance.playerkit.player.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProgressRecorder {
    private static final Map<String, Long> PROGRESS = new ConcurrentHashMap<>();

    public static void recordProgress(String id, long position) { if (id != null) PROGRESS.put(id, position); }

    public static long getProgress(String id) {
        Long p = id == null ? null : PROGRESS.get(id);
        return p == null ? -1 : p;
    }

    public static void removeProgress(String id) { if (id != null) PROGRESS.remove(id); }
}
