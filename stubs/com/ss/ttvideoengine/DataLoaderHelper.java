// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.DataLoaderHelper (not served here).
package com.ss.ttvideoengine;

public final class DataLoaderHelper {
    public enum CacheFileType { Cache, Download }
}
