/*
 * Resolves string resources through a Context whose resources use the app's chosen locale, and
 * reuses one cached wrapper while that locale stays the same. getLocalizedContext builds the
 * wrapper, getString and getFormattedStringArgs read through it, and resetCache drops it so the
 * next lookup rebuilds it. Lookup failures are logged and become placeholder text instead of
 * exceptions.
 */
package app.unlock.stat

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import androidx.annotation.StringRes
import app.AppLaunchInfo
import app.InstallSourceUtil
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.language.LanguageHelper
import java.util.Locale

object LocalizedStrings {

    /**
     * Holds the last wrapper built; it is replaced when the requested locale differs and cleared
     * by resetCache.
     */
    @Volatile
    private var cachedWrapper: LocalizedContextWrapper? = null

    @Synchronized
    fun getLocalizedContext(): Context {
        // Throws if no application is registered; getString and getFormattedStringArgs catch this
        // and return their fallback.
        val baseContext = AppLaunchInfo.getApplication()!!
        val targetLocale = LanguageHelper.getAppLocale(baseContext)
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logInfo("StringUtils", "当前APP语言：$targetLocale")
        }

        val cached = cachedWrapper
        // The locale is resolved again on every call, so a language switch takes effect on the
        // next lookup even without resetCache.
        if (cached != null && cached.matchesLocale(targetLocale)) {
            return cached
        }

        // If wrapping fails or returns null, the plain application context is used, and the
        // wrapper still forces the target locale on its resources.
        val attachedContext = try {
            LanguageHelper.wrapContext(baseContext) ?: baseContext
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("StringUtils", "PvMultiLanguages.attach 失败，使用原始 applicationContext", e)
            baseContext
        }

        return LocalizedContextWrapper(attachedContext, targetLocale).also { newWrapper ->
            cachedWrapper = newWrapper
        }
    }

    @Synchronized
    fun resetCache() {
        PvLOG.logError("StringUtils", "强制刷新受保护的语言上下文")
        cachedWrapper = null
    }

    /**
     * Compares only language and country, so locales that differ just in script or variant reuse
     * the same cached wrapper; zh_CN and zh_TW do not match.
     */
    private fun isSameLocale(locale1: Locale, locale2: Locale): Boolean {
        return locale1.language == locale2.language && locale1.country == locale2.country
    }

    // Context whose resources are resolved for a fixed locale.
    private class LocalizedContextWrapper(
        base: Context,
        private val targetLocale: Locale
    ) : ContextWrapper(base) {

        /**
         * Built once per wrapper on the first getResources call; if building fails, the base
         * resources are used, and that result stays for the wrapper's lifetime.
         */
        private val resourcesLazy = lazy {
            try {
                val config = Configuration(baseContext.resources.configuration)
                config.setLocale(targetLocale)
                baseContext.createConfigurationContext(config).resources
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable("StringUtils", "创建受保护的 Resources 失败，使用原始 Resources", e)
                baseContext.resources
            }
        }

        override fun getResources(): Resources {
            return resourcesLazy.value
        }

        fun matchesLocale(locale: Locale): Boolean {
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logInfo("StringUtils", "检查语言是否匹配：$locale 当前Context中语言：$targetLocale")
            }
            return isSameLocale(targetLocale, locale)
        }
    }

    fun getString(@StringRes resId: Int): String {
        return try {
            if (InstallSourceUtil.sourceResolved) {
                val context = getLocalizedContext()
                val result = context.getString(resId)
                PvLOG.logDebug("StringUtils", "读取字符串: $result")
                result
            } else {
                val context = getLocalizedContext()
                context.getString(resId)
            }
        } catch (e: Exception) {
            // Once the install source is resolved, a failure returns "string_<id>", for example
            // string_42 for id 42; before that, it returns an empty string.
            PvLOG.logErrorWithThrowable("StringUtils", "获取字符串失败: resId=$resId", e)
            if (InstallSourceUtil.sourceResolved) {
                "string_$resId"
            } else {
                ""
            }
        }
    }

    /**
     * Follows the same flow as getString but passes the arguments to Context.getString for format
     * substitution; mismatched format arguments end in the same fallback.
     */
    fun getFormattedStringArgs(@StringRes resId: Int, vararg formatArgs: Any): String {
        return try {
            if (InstallSourceUtil.sourceResolved) {
                val context = getLocalizedContext()
                val result = context.getString(resId, *formatArgs)
                PvLOG.logDebug("StringUtils", "读取字符串: $result")
                result
            } else {
                val context = getLocalizedContext()
                context.getString(resId, *formatArgs)
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("StringUtils", "获取格式化字符串失败: resId=$resId, args=${formatArgs.contentToString()}", e)
            if (InstallSourceUtil.sourceResolved) {
                "string_$resId"
            } else {
                ""
            }
        }
    }

    fun getString2(@StringRes resId: Int): String = getString(resId)

    fun string(@StringRes resId: Int): String = getString(resId)

    fun string2(@StringRes resId: Int): String = getString(resId)

    fun format(@StringRes resId: Int, vararg formatArgs: Any): String = getFormattedStringArgs(resId, *formatArgs)

    /**
     * Null arguments are replaced by the text "null" because getFormattedStringArgs accepts only
     * non-null values; (id, null, 3) becomes (id, "null", 3).
     */
    fun formatString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        getFormattedStringArgs(resId, *formatArgs.map { it ?: "null" }.toTypedArray())

    fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String = getFormattedStringArgs(resId, *formatArgs)

    fun getFormattedString2(@StringRes resId: Int, vararg formatArgs: Any): String = getFormattedStringArgs(resId, *formatArgs)
}
