// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.utils.ReflectUtils (not served here).
package com.bytedance.playerkit.utils;

import java.lang.reflect.Field;

public final class ReflectUtils {
    /** The value of the field named name that clazz declares, read from obj; null when it can't be read. */
    public static Object getField(Object obj, Class<?> clazz, String name) {
        try {
            Field f = clazz.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(obj);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
