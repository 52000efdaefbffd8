/*
 * Provider interface whose methods default to doing nothing, and create loads a named
 * implementation by reflection when it is present.
 */
package developer

import android.content.Context
import com.torbedor.read.welriria.router.api.PvIProvider

interface Developer : PvIProvider{
    /**
     * By default the caller's fallback comes back unchanged.
     */
    fun getDg(defaultValue: Int): Int = defaultValue

    /**
     * 跳转开发者页面
     * @param context 上下文
     */
    fun openDeveloper(context: Context) {}

    companion object {
        fun create(): Developer {
            // Any Throwable, such as a missing class or a failed cast, falls back to an empty
            // implementation that keeps every default.
            return try {
                javaClass.classLoader.loadClass("com.torbedor.eva.developer.PvDeveloperProvider").newInstance() as Developer
            } catch (e : Throwable){
                object : Developer {} // 降级方案
            }
        }
    }
}
