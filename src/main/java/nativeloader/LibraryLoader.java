package nativeloader;

import android.content.Context;

/**
 * Loads a native library of the app by its short name ("mmkv" for libmmkv.so).
 */
public final class LibraryLoader {

    private LibraryLoader() {
    }

    public static void loadLibrary(Context context, String libraryName) {
        System.loadLibrary(libraryName);
    }
}
