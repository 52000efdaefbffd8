/*
 * Resolves the app's files directory and creates it when missing. App-specific external storage is
 * preferred, with a fallback to internal storage. The absolute path is cached as a root that ends
 * in a slash.
 */
package app;

import android.content.Context;

import java.io.File;

public class StorageUtil {
    static String cachedRootPath;

    public static File getExternalFilesDirectory(Context context) {
        File externalFilesDir = context.getExternalFilesDir("");
        if (externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }
        if (externalFilesDir != null && !externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        return externalFilesDir;
    }

    private static String getRootPath() {
        if (cachedRootPath == null) {
            // Uses AppLaunchInfo's Application, so AppLaunchInfo.init must already have run. The
            // path is cached once, while the slash is added on every call.
            cachedRootPath = getExternalFilesDirectory(AppLaunchInfo.getApplication()).getAbsolutePath();
        }
        return cachedRootPath + "/";
    }

    public static String getRootDirectory() {
        return getRootPath();
    }
}
