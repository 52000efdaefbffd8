package com.torbedor.read.welriria.router.api;

import android.net.Uri;

/**
 * What PvRouter.build found for a path: the page class (type 1 activity, 2 fragment), or, when no
 * class is bound, the plugin id and init callback to load it with.
 */
public class PvPostcard {
    private final Uri uri;
    private final String className;
    private final PvRouterCallback routerCallback;
    private final int type;
    private final PvRouterInitCallback routerInitCallback;
    private final String pluginId;

    public PvPostcard(Uri uri, String className, PvRouterCallback routerCallback, PvRouterInitCallback routerInitCallback, String pluginId) {
        this.uri = uri;
        this.className = className;
        this.routerCallback = routerCallback;
        this.type = 0;
        this.routerInitCallback = routerInitCallback;
        this.pluginId = pluginId;
    }

    public PvPostcard(Uri uri, String className, PvRouterCallback routerCallback, int type) {
        this.uri = uri;
        this.className = className;
        this.routerCallback = routerCallback;
        this.type = type;
        this.routerInitCallback = null;
        this.pluginId = null;
    }

    public String getClassName() {
        return className;
    }

    public int getType() {
        return type;
    }
}
