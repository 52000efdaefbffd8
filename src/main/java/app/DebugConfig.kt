package app

import android.content.pm.ApplicationInfo

/**
 * Whether the running app is a debuggable build; debug-only logs and overlays check it.
 */
object DebugConfig {
    val isDebug: Boolean
        get() = ((AppLaunchInfo.getApplication()?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    val enabled: Boolean
        get() = isDebug
}
