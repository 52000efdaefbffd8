// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.VolcQualityConfig (not served here).
package com.bytedance.playerkit.player.volcengine;

import com.bytedance.playerkit.player.config.ABRQualityConfig;
import com.bytedance.playerkit.player.source.Quality;

import java.io.Serializable;

public class VolcQualityConfig implements Serializable {
    public int qualityMode;
    public boolean enableSupperResolutionDowngrade;
    public Quality userSelectedQuality;
    public ABRQualityConfig abrQualityConfig;
}
