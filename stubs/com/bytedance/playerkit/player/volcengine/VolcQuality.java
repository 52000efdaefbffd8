// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.VolcQuality (not served here): the
// known qualities by resolution (2K, 4K and 8K as 2000, 4000 and 8000).
package com.bytedance.playerkit.player.volcengine;

import com.bytedance.playerkit.player.source.Quality;

public final class VolcQuality {
    public static final Quality QUALITY_240P = new Quality(240, "240P");
    public static final Quality QUALITY_360P = new Quality(360, "360P");
    public static final Quality QUALITY_480P = new Quality(480, "480P");
    public static final Quality QUALITY_540P = new Quality(540, "540P");
    public static final Quality QUALITY_720P = new Quality(720, "720P");
    public static final Quality QUALITY_1080P = new Quality(1080, "1080P");
    public static final Quality QUALITY_2K = new Quality(2000, "2K");
    public static final Quality QUALITY_4K = new Quality(4000, "4K");
    public static final Quality QUALITY_8K = new Quality(8000, "8K");
    private static final Quality[] ALL = {QUALITY_240P, QUALITY_360P, QUALITY_480P, QUALITY_540P, QUALITY_720P,
            QUALITY_1080P, QUALITY_2K, QUALITY_4K, QUALITY_8K};

    public static Quality quality(int qualityRes) {
        for (Quality q : ALL) if (q.getQualityRes() == qualityRes) return q;
        return null;
    }
}
