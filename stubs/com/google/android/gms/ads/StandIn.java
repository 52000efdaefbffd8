// Part of the Google Mobile Ads stand-in (not served here): runs the SDK's callbacks on the main thread, as the SDK does.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) { MAIN.post(r); }

    /** A placeholder full-screen ad being shown: shown, impression, the reward if any, then closed, in the SDK's order. */
    public static void show(FullScreenContentCallback cb, Runnable reward) {
        post(() -> {
            if (cb != null) { cb.onAdShowedFullScreenContent(); cb.onAdImpression(); }
            if (reward != null) reward.run();
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }
}
