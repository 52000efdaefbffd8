/*
 * Chrome client base that only passes title events on to the monitoring chrome client, leaving
 * real handling to subclasses.
 */
package com.torbedor.read.welriria.web.ui;

import android.webkit.WebView;

import com.bytedance.android.monitor.webview.WebViewMonitorWebChromeClient;

public class BaseWebChromeClient extends WebViewMonitorWebChromeClient {
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

    }
}
