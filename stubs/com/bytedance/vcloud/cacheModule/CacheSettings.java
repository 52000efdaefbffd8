// Stand-in for Volcengine's com.bytedance.vcloud.cacheModule.CacheSettings (not served here): holds the app's cache
// file key callback; the stand-in player caches no media segments, so it is never asked.
package com.bytedance.vcloud.cacheModule;

import java.util.Map;

public final class CacheSettings {
    public interface IGenerateFileKeyCallback {
        String generateFileKey(String playUrl, String fileKey, Map<String, String> extJsonMap);
    }

    private static final CacheSettings INSTANCE = new CacheSettings();
    private volatile IGenerateFileKeyCallback generateFileKeyCallback;

    public static CacheSettings getInstance() { return INSTANCE; }

    public void setGenerateFileKeyCallback(IGenerateFileKeyCallback callback) { generateFileKeyCallback = callback; }
}
