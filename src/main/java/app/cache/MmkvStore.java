package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import nativeloader.LibraryLoader;

public class MmkvStore {

    /**
     * One wrapper per store name, shared by getKeys and openPreferencesMode.
     */
    private static final Map<String, MmkvSharedPreferences> instances = Collections.synchronizedMap(new HashMap<>());

    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    static Object defaultConfig() {
        return null;
    }

    public static String[] getKeys(@NonNull final String name) {
        final Map<String, MmkvSharedPreferences> map = instances;
        MmkvSharedPreferences pref = map.get(name);
        if (pref == null) {
            // Stores first opened here are always single-process.
            pref = new MmkvPreferences(MMKV.mmkvWithID(name, MMKV.SINGLE_PROCESS_MODE));
            map.put(name, pref);
        }
        return pref.getAllKeys(name);
    }

    protected static void applyEditor(@NonNull SharedPreferences.Editor editor) {
        // apply() writes in the background and reports no result.
        commitOrApply(editor, false);
    }

    protected static void commitOrApply(@NonNull SharedPreferences.Editor editor, boolean shouldCommit) {
        // commit() runs synchronously and returns success, which is dropped here.
        if (shouldCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    @NonNull
    public static String initialize(Context context) {
        // The store directory is the app files directory with /mmkv appended.
        final String root = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return initializeMmkv(context, root, null);
    }

    @NonNull
    public static String initializeMmkv(@NonNull final Context context, @NonNull final String root,
                                        final Object cloudStoreConfig) {
        // Only the first call initializes MMKV; later calls ignore their root and return the
        // existing root directory.
        if (!initialized.getAndSet(true)) {
            // Native libraries load through LibraryLoader using this context.
            final MMKV.LibLoader loader = libraryName -> {
                defaultConfig();
                LibraryLoader.loadLibrary(context, libraryName);
            };
            MMKVLogLevel level = MMKVLogLevel.LevelDebug;
            return MMKV.initialize(context, root, loader);
        } else {
            return MMKV.getRootDir();
        }
    }

    @NonNull
    protected static SharedPreferences.Editor openEditor(@NonNull final String name) {
        return openEditorMode(name, Context.MODE_PRIVATE);
    }

    @NonNull
    protected static SharedPreferences.Editor openEditorMode(@NonNull final String name, int mode) {
        return openPreferencesMode(name, mode).edit();
    }

    protected static SharedPreferences openPreferences(@NonNull final String name) {
        return openPreferencesMode(name, Context.MODE_PRIVATE);
    }

    protected static SharedPreferences openPreferencesMode(@NonNull final String name, int mode) {
        final int actual;
        // Only MODE_MULTI_PROCESS selects multi-process; every other mode, MODE_PRIVATE included,
        // is single-process.
        if (mode == Context.MODE_MULTI_PROCESS) {
            actual = MMKV.MULTI_PROCESS_MODE;
        } else {
            actual = MMKV.SINGLE_PROCESS_MODE;
        }
        final Map<String, MmkvSharedPreferences> map = instances;
        // The cache is keyed by name alone, so the mode counts only on first open.
        MmkvSharedPreferences pref = map.get(name);
        if (pref != null) {
            return pref;
        }
        pref = new MmkvPreferences(MMKV.mmkvWithID(name, actual));
        map.put(name, pref);
        return pref;
    }
}
