/*
 * Shared base for deep link handlers: it keeps the intent's data URI as a string from construction
 * and holds the listener that subclasses notify.
 */
package com.torbedor.read.welriria.deeplink;

import android.content.Intent;

public abstract class BaseDeepLinkHandler implements DeepLinkHandler {
    protected DeepLinkManager.DeepLinkListener listener;
    private String deepLinkUrl;

    /**
     * The URL stays null when the intent or its data is missing.
     */
    BaseDeepLinkHandler(Intent intent) {
        if (intent != null && intent.getData() != null) {
            setDeepLinkUrl(intent.getData().toString());
        }
    }

    @Override
    public void setListener(DeepLinkManager.DeepLinkListener listener) {
        this.listener = listener;
    }

    public void setDeepLinkUrl(String url) {
        deepLinkUrl = url;
    }

    @Override
    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }
}
