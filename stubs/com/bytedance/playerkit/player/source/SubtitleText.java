// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.source.SubtitleText (not served here).
package com.bytedance.playerkit.player.source;

public class SubtitleText {
    private final String text;

    public SubtitleText(String text) { this.text = text; }

    public String getText() { return text; }
}
