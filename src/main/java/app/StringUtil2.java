/*
 * Treats null, empty and whitespace-only strings as empty; for example, "  " is empty but " a " is
 * not.
 */
package app;

import androidx.annotation.Nullable;

public class StringUtil2 {
    public static boolean isEmpty(String text) {
        if (text == null || text.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(@Nullable String text) {
        return !isEmpty(text);
    }
}
