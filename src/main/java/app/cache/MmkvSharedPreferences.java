package app.cache;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * One object acts both as the preferences and as its own editor.
 */
public interface MmkvSharedPreferences extends SharedPreferences, SharedPreferences.Editor {

    String[] getAllKeys(@NonNull String name);
}
