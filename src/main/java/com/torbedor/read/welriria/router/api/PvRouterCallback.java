/*
 * Callback passed through PvRouter.build into PvPostcard, with hooks around opening a URI, for
 * routes not found, and for errors.
 */
package com.torbedor.read.welriria.router.api;

import android.content.Context;
import android.net.Uri;

public interface PvRouterCallback {
    void afterOpen(Context context, Uri uri);

    boolean beforeOpen(Context context, Uri uri);

    void notFind(Context context, Uri uri);

    void error(Context context, Uri uri, Throwable throwable);
}
