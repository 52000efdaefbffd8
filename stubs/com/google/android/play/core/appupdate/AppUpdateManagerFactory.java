// Stand-in for Play in-app updates (com.google.android.play:app-update, not served here): the Play Store
// is not reachable, so asking for update info fails and no update flow starts.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
