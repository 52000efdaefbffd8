// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.source.Subtitle (not served here).
package com.bytedance.playerkit.player.source;

import java.io.Serializable;

public class Subtitle implements Serializable {
    private String url;
    private int languageId;
    private String language;
    private String format;
    private int subtitleId;
    private String subtitleDesc;
    private String cacheKey;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getLanguageId() { return languageId; }
    public void setLanguageId(int languageId) { this.languageId = languageId; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public int getSubtitleId() { return subtitleId; }
    public void setSubtitleId(int subtitleId) { this.subtitleId = subtitleId; }
    public String getSubtitleDesc() { return subtitleDesc; }
    public void setSubtitleDesc(String subtitleDesc) { this.subtitleDesc = subtitleDesc; }
    public String getCacheKey() { return cacheKey; }
    public void setCacheKey(String cacheKey) { this.cacheKey = cacheKey; }
}
