// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.PreloaderURLItem (not served here): a request to
// preload the first bytes of a source.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.source.DirectUrlSource;

public class PreloaderURLItem {
    final DirectUrlSource source;
    final long preloadSize;

    public PreloaderURLItem(DirectUrlSource source, long preloadSize) {
        this.source = source;
        this.preloadSize = preloadSize;
    }
}
