// Stand-in for the WebView monitor's com.bytedance.android.monitor.webview.WebViewMonitorWebViewClient (not served
// here): a plain WebViewClient.
package com.bytedance.android.monitor.webview;

import android.webkit.WebViewClient;

public class WebViewMonitorWebViewClient extends WebViewClient {
}
