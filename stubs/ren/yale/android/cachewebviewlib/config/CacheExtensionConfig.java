// Stand-in for CacheWebView's ren.yale.android.cachewebviewlib.config.CacheExtensionConfig (not served here): the file
// extensions a web cache may keep, app-wide and per config; a config starts from the app-wide set.
package ren.yale.android.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CacheExtensionConfig {
    private static final Set<String> GLOBAL = new HashSet<>(Arrays.asList(
            "html", "htm", "js", "css", "json", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "woff", "woff2", "ttf"));

    private final Set<String> extensions;

    public CacheExtensionConfig() {
        synchronized (GLOBAL) { extensions = new HashSet<>(GLOBAL); }
    }

    public static void removeGlobalExtension(String extension) {
        synchronized (GLOBAL) { GLOBAL.remove(extension.toLowerCase()); }
    }

    public CacheExtensionConfig removeExtension(String extension) {
        extensions.remove(extension.toLowerCase());
        return this;
    }

    public boolean canCache(String extension) {
        return extension != null && extensions.contains(extension.toLowerCase());
    }
}
