// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.source.Quality (not served here).
package com.bytedance.playerkit.player.source;

import java.io.Serializable;

public class Quality implements Serializable {
    private final int qualityRes;
    private final String qualityDesc;

    public Quality(int qualityRes, String qualityDesc) {
        this.qualityRes = qualityRes;
        this.qualityDesc = qualityDesc;
    }

    public int getQualityRes() { return qualityRes; }

    public String getQualityDesc() { return qualityDesc; }

    @Override public boolean equals(Object o) { return o instanceof Quality && ((Quality) o).qualityRes == qualityRes; }

    @Override public int hashCode() { return qualityRes; }
}
