// Stand-in for Play in-app updates' AppUpdateManager (not served here): no Play Store to ask.
package com.google.android.play.core.appupdate;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AppUpdateManager {
    /**
     * Always fails here, where Play in-app updates would ask the Play Store.
     */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forException(new IllegalStateException("Play in-app updates are not available"));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo,
                                            ActivityResultLauncher<IntentSenderRequest> launcher,
                                            AppUpdateOptions options) {
        return false;
    }
}
