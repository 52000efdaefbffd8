// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.VolcScene (not served here).
package com.bytedance.playerkit.player.volcengine;

public final class VolcScene {
    public static String mapScene(int scene) { return "scene_" + scene; }
}
