package app.flowstate;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.graphics.drawable.Icon;

public final class RemoteActionFactory {

    /**
     * RemoteAction exists only from API 26, so callers must check the SDK level.
     */
    public static RemoteAction createRemoteAction(Icon icon, CharSequence title,
                                                  CharSequence contentDescription, PendingIntent intent) {
        return new RemoteAction(icon, title, contentDescription, intent);
    }
}
