// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.VolcEngineStrategy (not served here):
// keeps the scene switches and the feed's upcoming sources; there is no pre-rendering, so renderFrame draws nothing
// and reports a 0x0 frame.
package com.bytedance.playerkit.player.volcengine;

import android.util.SparseBooleanArray;
import android.view.Surface;

import com.bytedance.playerkit.player.source.MediaSource;
import com.ss.ttvideoengine.TTVideoEngine;

import java.util.Collections;
import java.util.List;

public final class VolcEngineStrategy {
    public interface MediaSourcesProvider { List<MediaSource> mediaSources(); }

    private static final SparseBooleanArray ENABLED = new SparseBooleanArray();
    private static volatile List<MediaSource> sources = Collections.emptyList();

    public static void setEnabled(int scene, boolean enabled) { ENABLED.put(scene, enabled); }

    public static void setMediaSourcesAsync(MediaSourcesProvider provider) {
        Thread t = new Thread(() -> {
            List<MediaSource> list = provider.mediaSources();
            sources = list == null ? Collections.emptyList() : list;
        }, "VolcEngineStrategy");
        t.setDaemon(true);
        t.start();
    }

    public static void renderFrame(MediaSource source, Surface surface, int[] frameInfo) {
        frameInfo[0] = 0;
        frameInfo[1] = 0;
    }

    public static void renderFrame(MediaSource source, Surface surface, int[] frameInfo, TTVideoEngine engine) {
        renderFrame(source, surface, frameInfo);
    }
}
