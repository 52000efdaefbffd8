/*
 * PvDWebView subclass that applies one fixed set of settings at construction: JavaScript and DOM
 * storage on, zoom off, wide viewport, default cache and mixed-content compatibility. The user
 * agent is then extended with the host app name, package, route name and one HTTP header value.
 * The Context given to the constructor is kept in hostContext, and BaseWebFragment compares it to
 * decide whether a saved instance can be reused. Plain addJavascriptInterface calls are sent to
 * the bridge's addJavascriptObject.
 */
package com.torbedor.read.welriria.web.ui;

import app.host.HostAppProvider;
import app.net.http.HttpProvidersKt;

import android.content.Context;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import com.torbedor.read.welriria.PvLOG;
import com.torbedor.read.welriria.web.dsbridge.PvDWebView;

/**
 * 基础WebView封装：统一 WebView 配置。
 */
public class FavorWebView extends PvDWebView {
    protected Context hostContext;

    /**
     * Returns the context unchanged, so the base WebView and hostContext receive the same Context.
     */
    public static Context unwrapContext(Context ctx) {
        return ctx;
    }

    public FavorWebView(Context context) {
        super(unwrapContext(context));
        hostContext = context;
        setClickable(true);
        // Runs in the constructor, so every instance carries these settings before any caller can
        // change them.
        configureSettings();
    }

    /**
     * 配置 WebSettings 与 UserAgent。
     */
    private void configureSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Any failure while building the user agent is logged, and the platform default user agent
        // stays in place.
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(settings.getUserAgentString());
            // Each token follows a space after the default string, giving for example "<default>
            // zyApp/<name> zyVersion/<package> zyChannel/<route> zyAppid/<header>".
            stringBuffer.append(" zyApp/" + HostAppProvider.getHost().getAppName());
            stringBuffer.append(" zyVersion/" + HostAppProvider.getHost().getPackageName());
            stringBuffer.append(" zyChannel/" + HostAppProvider.getHost().getRouteName());
            stringBuffer.append(" zyAppid/" + HttpProvidersKt.getHttp().getHeader("p29"));
            String userAgent = stringBuffer.toString();
            PvLOG.logError("BaseWebView", "WebView 的 UserAgent是 ：" + userAgent);
            getSettings().setUserAgentString(userAgent);
        } catch (Throwable e) {
            PvLOG.logError("BaseWebView", e.getMessage());
        }
    }

    @Override
    public void addJavascriptInterface(@NonNull Object object, @NonNull String name) {
        // Registration goes through the bridge's object registry instead of WebView's own
        // interface injection.
        addJavascriptObject(object, name);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
