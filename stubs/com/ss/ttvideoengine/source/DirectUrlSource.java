// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.source.DirectUrlSource (not served here): a source
// given by one url and its cache key.
package com.ss.ttvideoengine.source;

import com.ss.ttvideoengine.strategy.source.StrategySource;

public class DirectUrlSource implements StrategySource {
    private final String vid, url, cacheKey;

    public DirectUrlSource(String vid, String url, String cacheKey) {
        this.vid = vid;
        this.url = url;
        this.cacheKey = cacheKey;
    }

    @Override public String vid() { return vid; }

    public String url() { return url; }

    public String cacheKey() { return cacheKey; }
}
