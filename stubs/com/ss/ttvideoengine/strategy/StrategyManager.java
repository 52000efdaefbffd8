// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.strategy.StrategyManager (not served here): there are
// no pre-render engines here, so there is nothing to remove.
package com.ss.ttvideoengine.strategy;

public final class StrategyManager {
    private static final StrategyManager INSTANCE = new StrategyManager();

    public static StrategyManager instance() { return INSTANCE; }

    public void removePreRenderEngine(String vid) { }
}
