// Stand-in for Facebook's com.facebook.applinks.AppLinkData (facebook-applinks, not served here).
// No Facebook server is reachable, so the deferred fetch finds no app link and hands null to the
// handler on the SDK's executor, as the real fetch does when the install came from no ad.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookSdk;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private Uri targetUri;

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        FacebookSdk.getExecutor().execute(() -> completionHandler.onDeferredAppLinkDataFetched(null));
    }
}
