// Stand-in for the WebView monitor's com.bytedance.android.monitor.webview.WebViewMonitorHelper (not served here):
// remembers the last URL each WebView was asked to load; nothing is reported.
package com.bytedance.android.monitor.webview;

import android.webkit.WebView;

import java.util.Map;
import java.util.WeakHashMap;

public final class WebViewMonitorHelper {
    private static final WebViewMonitorHelper INSTANCE = new WebViewMonitorHelper();
    private final Map<WebView, String> lastUrl = new WeakHashMap<>();

    public static WebViewMonitorHelper getInstance() { return INSTANCE; }

    public void onLoadUrl(WebView webView, String url) { lastUrl.put(webView, url); }
}
