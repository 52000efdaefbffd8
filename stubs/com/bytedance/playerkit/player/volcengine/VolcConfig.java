// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.VolcConfig (not served here): the
// per-source engine options, kept as the source's "extra_volc_config" extra.
package com.bytedance.playerkit.player.volcengine;

import com.bytedance.playerkit.player.source.MediaSource;

import java.io.Serializable;

public class VolcConfig implements Serializable {
    public static final String EXTRA_VOLC_CONFIG = "extra_volc_config";

    public int codecStrategyType;
    public int playerDecoderType;
    public int sourceEncodeType;
    public boolean enable403SourceRefreshStrategy;
    public boolean enableSubtitle;
    public boolean enableHlsCustomKey;
    public VolcQualityConfig qualityConfig;

    /** The source's config; a source without one gets a fresh default config kept on it. */
    public static VolcConfig get(MediaSource source) {
        VolcConfig config = source.getExtra(EXTRA_VOLC_CONFIG, VolcConfig.class);
        if (config == null) {
            config = new VolcConfig();
            source.putExtra(EXTRA_VOLC_CONFIG, config);
        }
        return config;
    }
}
