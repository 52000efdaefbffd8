// Stand-in for Play in-app updates' AppUpdateInfo (not served here); the stand-in manager never makes one.
package com.google.android.play.core.appupdate;

public abstract class AppUpdateInfo {
    public abstract int updateAvailability();

    public abstract int installStatus();

    public abstract boolean isUpdateTypeAllowed(int appUpdateType);
}
