// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.VolcPlayerInitConfig (not served here).
package com.bytedance.playerkit.player.volcengine;

import android.content.Context;

import com.bytedance.playerkit.player.cache.CacheKeyFactory;
import com.bytedance.playerkit.player.source.SubtitleSelector;
import com.bytedance.playerkit.player.source.TrackSelector;

public class VolcPlayerInitConfig {
    public Context context;
    public AppInfo appInfo;
    public CacheKeyFactory cacheKeyFactory;
    public TrackSelector trackSelector;
    public SubtitleSelector subtitleSelector;
    public VolcConfigUpdater configUpdater;
    /** Kept for HLS key requests; the stand-in player decrypts nothing, so it is never asked. */
    public Object hlsCustomKeyCallback;
    public VolcSourceRefreshStrategy.VolcUrlRefreshFetcher.Factory urlRefreshFetcherFactory;

    public static class AppInfo {
        public String appId, appName, appChannel, appVersion, licenseUri;

        public static class Builder {
            private final AppInfo a = new AppInfo();

            public Builder setAppId(String v) { a.appId = v; return this; }
            public Builder setAppName(String v) { a.appName = v; return this; }
            public Builder setAppChannel(String v) { a.appChannel = v; return this; }
            public Builder setAppVersion(String v) { a.appVersion = v; return this; }
            public Builder setLicenseUri(String v) { a.licenseUri = v; return this; }
            public AppInfo build() { return a; }
        }
    }

    public static class Builder {
        private final VolcPlayerInitConfig c = new VolcPlayerInitConfig();

        public Builder setContext(Context v) { c.context = v; return this; }
        public Builder setAppInfo(AppInfo v) { c.appInfo = v; return this; }
        public Builder setCacheKeyFactory(CacheKeyFactory v) { c.cacheKeyFactory = v; return this; }
        public Builder setTrackSelector(TrackSelector v) { c.trackSelector = v; return this; }
        public Builder setSubtitleSelector(SubtitleSelector v) { c.subtitleSelector = v; return this; }
        public Builder setConfigUpdater(VolcConfigUpdater v) { c.configUpdater = v; return this; }
        public Builder setHlsCustomKeyCallback(Object v) { c.hlsCustomKeyCallback = v; return this; }
        public Builder setUrlRefreshFetcherFactory(VolcSourceRefreshStrategy.VolcUrlRefreshFetcher.Factory v) { c.urlRefreshFetcherFactory = v; return this; }
        public VolcPlayerInitConfig build() { return c; }
    }
}
