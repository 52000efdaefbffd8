// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.config.ABRQualityConfig (not served here).
package com.bytedance.playerkit.player.config;

import com.bytedance.playerkit.player.source.Quality;

import java.io.Serializable;

public class ABRQualityConfig implements Serializable {
    public int screenWidth, screenHeight, displayWidth, displayHeight;
    public Quality defaultQuality, mobileMaxQuality, wifiMaxQuality;
}
