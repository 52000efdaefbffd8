// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.VolcConfigUpdater (not served here):
// asked to update a source's VolcConfig before the source is played.
package com.bytedance.playerkit.player.volcengine;

import com.bytedance.playerkit.player.source.MediaSource;

public interface VolcConfigUpdater {
    void updateVolcConfig(MediaSource mediaSource);
}
