/*
 * Offers every WebView resource request to the shared web provider first, and falls back to the
 * monitoring base client only when the provider returns null. Page start and finish events are
 * logged after the base class has handled them. An SSL error whose primary cause is an invalid
 * certificate date goes to a provider confirm dialog, and the answer decides whether the load
 * proceeds. Every other SSL error goes to the base class.
 */
package com.torbedor.read.welriria.web.ui;

import renvilin.WebProviderFinder;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.android.monitor.webview.WebViewMonitorWebViewClient;
import com.torbedor.read.welriria.PvLOG;

import kotlin.Unit;

/**
 * 基础拦截客户端：负责统一SSL弹窗、页面生命周期与基础拦截逻辑。
 */
public class BaseInterruptClient extends WebViewMonitorWebViewClient {

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        PvLOG.logDebug("BaseInterruptClient", "page finished:"+url);

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        PvLOG.logDebug("BaseInterruptClient", "page start:"+url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The request object is passed with a null URL, while the legacy overload below passes the
        // URL with a null request, so the provider gets exactly one of the two.
        WebResourceResponse response = WebProviderFinder.requireWebProvider().shouldInterceptRequest(view, request, null);
        if (response != null) return response;
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = WebProviderFinder.requireWebProvider().shouldInterceptRequest(view, null, url);
        if (response != null) return response;
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (error.getPrimaryError() == SslError.SSL_DATE_INVALID) {
            // The handler is held until the dialog answers, and handleSslResult always calls
            // either proceed or cancel, so the WebView is never left waiting.
            WebProviderFinder.requireWebProvider().showConfirmDialog(it -> handleSslResult(handler, it));
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Returns Unit so it can serve as a Kotlin function callback; any button id other than -1
     * cancels the load.
     */
    private static Unit handleSslResult(SslErrorHandler handler, Integer buttonId) {
        if (buttonId == -1) { // positive
            handler.proceed();
        } else {
            handler.cancel();
        }
        return Unit.INSTANCE;
    }
}
