// Stand-in for CacheWebView's ren.yale.android.cachewebviewlib.CacheType (not served here).
package ren.yale.android.cachewebviewlib;

public enum CacheType { NORMAL, FORCE }
