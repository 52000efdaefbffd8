// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.strategy.source.StrategySource (not served here).
package com.ss.ttvideoengine.strategy.source;

public interface StrategySource {
    String vid();
}
