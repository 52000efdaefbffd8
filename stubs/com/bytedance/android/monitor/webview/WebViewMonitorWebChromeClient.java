// Stand-in for the WebView monitor's com.bytedance.android.monitor.webview.WebViewMonitorWebChromeClient (not served
// here): a plain WebChromeClient.
package com.bytedance.android.monitor.webview;

import android.webkit.WebChromeClient;

public class WebViewMonitorWebChromeClient extends WebChromeClient {
}
