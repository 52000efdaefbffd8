package app;

import androidx.annotation.Nullable;

public class StringUtil2 {
    /**
     * Null and whitespace-only strings both count as empty.
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(@Nullable String str) {
        return !isEmpty(str);
    }
}
