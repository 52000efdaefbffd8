// Stand-in for CacheWebView's ren.yale.android.cachewebviewlib.WebViewCacheInterceptor (not served here):
// the Builder keeps the settings; the interceptor answers GET requests for cacheable file types from its
// cache folder, fetching and storing a file the first time (FORCE mode only; NORMAL leaves loading to the WebView).
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {

    public static class Builder {
        File cachePath;
        long connectTimeoutSecond = 20;
        long readTimeoutSecond = 20;
        CacheType cacheType = CacheType.NORMAL;
        CacheExtensionConfig extensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "CacheWebViewCache");
        }

        public Builder setCachePath(File file) { cachePath = file; return this; }

        public Builder setDynamicCachePath(File file) { return this; }

        /**
         * The size is ignored, so files are never evicted here; the library's builder caps its
         * disk cache at this size.
         */
        public Builder setCacheSize(long size) { return this; }

        public Builder setConnectTimeoutSecond(long seconds) { connectTimeoutSecond = seconds; return this; }

        public Builder setReadTimeoutSecond(long seconds) { readTimeoutSecond = seconds; return this; }

        public Builder setCacheType(CacheType type) { cacheType = type; return this; }

        public Builder setDebug(boolean debug) { return this; }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) { extensionConfig = config; return this; }
    }

    private final Builder builder;

    WebViewCacheInterceptor(Builder builder) {
        this.builder = builder;
    }

    WebResourceResponse interceptRequest(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // NORMAL mode always gives null here, while the library also caches in that mode,
        // following the server's cache headers.
        if (builder.cacheType != CacheType.FORCE || url == null || !url.startsWith("http")
                || !builder.extensionConfig.canCache(extension)) {
            return null;
        }
        File file = new File(builder.cachePath, Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment());
        try {
            if (!file.exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout((int) (builder.connectTimeoutSecond * 1000));
                connection.setReadTimeout((int) (builder.readTimeoutSecond * 1000));
                if (connection.getResponseCode() != 200) {
                    connection.disconnect();
                    return null;
                }
                builder.cachePath.mkdirs();
                File part = new File(file.getPath() + ".part");
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                part.renameTo(file);
            }
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return new WebResourceResponse(mime, null, new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }
}
