/*
 * Keeps the app's chosen locale in step with stored settings, the system locale and Android
 * resources. init must run once with the Application before setLocale is given any other context,
 * because setLocale also updates the stored application's resources. The app locale is the system
 * locale while no language is stored, and the stored user locale otherwise; wrapContext,
 * applyLocale, getHeaders and isRtl all derive from it. Automatic choices map a system locale onto
 * a supported one, with special rules for Chinese script and Indonesian, and fall back to English.
 */
package com.torbedor.read.welriria.app.language

import android.annotation.SuppressLint
import android.app.Application
import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.os.Looper
import android.text.TextUtils
import app.AppLaunchInfo
import app.cache.MmkvStore
import com.torbedor.read.welriria.app.language.PvLanguagesUtils.PvLanguageMapping
import app.net.http.getHttp
import app.grade.model.CommonPrefs
import app.unlock.stat.LocalizedStrings
import java.util.Locale

/**
 * 语言管理中心 - 统一管理所有语言相关业务逻辑
 */
object LanguageHelper {

    @SuppressLint("StaticFieldLeak")
    private var application: Application? = null

    @JvmStatic
    fun isSameLocale(locale1: Locale, locale2: Locale): Boolean {
        return isSameLanguage(locale1, locale2) && TextUtils.equals(locale1.country, locale2.country)
    }

    private fun isSameLanguage(locale1: Locale, locale2: Locale): Boolean {
        return TextUtils.equals(locale1.language, locale2.language)
    }

    /**
     * Always stores newLocale, even when resources already match, and returns true only when
     * resources were changed. A manual choice (fromAuto false) also marks the language as user-set
     * and resets the HTTP client; an automatic one does neither.
     */
    fun setLocale(context: Context, newLocale: Locale, fromAuto: Boolean = false): Boolean {
        LanguageSettingStore.saveUserLocale(context, newLocale)
        if (!fromAuto) {
            LanguageSettingStore.setUserSettingLanguage(context, true)
            getHttp().reset()
        }

        val currentLocale = PvLanguagesUtils.getCurrentLocale(context)
        if (isSameLocale(currentLocale, newLocale)) return false

        PvLanguagesUtils.updateResourcesLocale(context.resources, newLocale)
        // Precondition: init has run, otherwise application is null and this throws.
        if (context != application) {
            PvLanguagesUtils.updateResourcesLocale(application!!.resources, newLocale)
        }

        PvLanguagesUtils.applyLocaleListDefault(context)
        // Cached localized strings were built for the old locale.
        LocalizedStrings.resetCache()
        return true
    }

    val currentLocale: Locale
        get() {
            return application?.let { LanguageSettingStore.loadUserLocale(it) }
                ?: defaultLocale
        }

    val serverKey: String
        get() {
            return application?.let { LanguageSettingStore.getCachedLocaleKey(it) }
                ?: PvLanguageMapping.getServerKeyByLocale(defaultLocale)
        }

    fun setLanguageList(list: List<String>) {
        LanguageSettingStore.saveServerLanguageList(list)
    }

    val defaultLocale: Locale
        get() = PvLanguageMapping.ENGLISH.locale

    fun getSystemLocale(context: Context): Locale {
        return PvLanguagesUtils.getSystemLocale(context)
    }

    fun getAvailableLocales(): ArrayList<Locale> {
        return PvLanguagesUtils.getAvailableLocales()
    }

    /**
     * Later calls return at once, so the first Application passed in is kept.
     */
    fun init(application: Application) {
        if (this.application != null) return
        this.application = application

        PvLanguagesUtils.applyLocaleListDefault(application)
        MmkvStore.initialize(application)

        // On API 33+ the system per-app locale is cleared while no language is stored, so the app
        // follows the system setting; otherwise it is pinned to the app locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.getSystemService(LocaleManager::class.java)?.run {
                if (LanguageSettingStore.isLanguageUnset(application)) {
                    applicationLocales = LocaleList.getEmptyLocaleList()
                } else {
                    applicationLocales = LocaleList(getAppLocale(application))
                }
            }
        }

        // initLanguage returns false, which removes the idle handler, so the callbacks and
        // receiver are registered once, when the main queue first goes idle.
        Looper.myQueue().addIdleHandler { initLanguage(application) }

        // First run: adopt the closest supported match for the system locale without marking it as
        // a user choice.
        if (LanguageSettingStore.isLanguageUnset(application)) {
            PvLanguagesUtils.getSystemLocale(application)?.let {
                setLocale(application, findVisibleLocale(it), true)
            }
        }
    }

    fun wrapContext(context: Context?): Context? {
        if (context == null) return null

        val appLocale = getAppLocale(context)
        val currentLocale = PvLanguagesUtils.getCurrentLocale(context)

        // Returns the same context when language and country already match, so no new wrapper is
        // created.
        return if (isSameLocale(currentLocale, appLocale)) {
            context
        } else {
            PvLanguagesUtils.wrapContextWithLocale(context, appLocale)
        }
    }

    @JvmStatic
    fun applyLocale(context: Context?) {
        if (context == null) return

        val resources = context.resources ?: return

        val currentLocale = PvLanguagesUtils.getLocaleFromConfiguration(resources.configuration)
        if (isSameLocale(currentLocale, getAppLocale(context))) return

        PvLanguagesUtils.updateResourcesLocale(resources, getAppLocale(context))
    }

    private fun initLanguage(application: Application): Boolean {
        LanguageConfigCallbacks.register(application)
        LocaleChangeReceiver.register(application)
        return false
    }

    /**
     * Both branches assert non-null, so a missing system or stored locale throws.
     */
    @JvmStatic
    fun getAppLocale(context: Context): Locale {
        return if (LanguageSettingStore.isLanguageUnset(context)) {
            PvLanguagesUtils.getSystemLocale(context)!!
        } else {
            LanguageSettingStore.loadUserLocale(context)!!
        }
    }

    fun getHeaders(context: Context?): HashMap<String, String> {
        if (context == null) return HashMap()

        val appLocale = getAppLocale(context)
        return HashMap<String, String>(2).apply {
            // Locale.toString joins language and country with an underscore, e.g. en_US.
            put("Accept-Language", appLocale.toString())
            put("X-Layout-Direction", if (isRtl()) "rtl" else "ltr")
        }
    }

    /**
     * Reads the launch Application rather than a passed context; a language not found in
     * PvLanguageMapping counts as left-to-right.
     */
    fun isRtl(): Boolean {
        val application = AppLaunchInfo.getApplication()

        val appLocale = getAppLocale(application)

        return PvLanguageMapping.values().find { it.locale.language == appLocale.language }?.isRtl
            ?: false
    }

    /**
     * Acts only when wasFirstColdLaunch is true, the user has not picked a language, and the app
     * and system languages differ. Because it calls setLocale with fromAuto false, the switch is
     * stored as a user setting. Returns true only when a supported locale was applied.
     */
    fun switchToSystemLanguage(): Boolean {
        if (CommonPrefs.wasFirstColdLaunch() && !LanguageSettingStore.isUserSettingLanguage()) {
            val appLocale = getAppLocale(AppLaunchInfo.getApplication())
            val systemLocale = getSystemLocale(AppLaunchInfo.getApplication())

            if (appLocale.language != systemLocale.language) {
                val matchLocale = getAvailableLocales().firstOrNull { available ->
                    when {
                        // Chinese matches only on the same script, so a simplified system locale
                        // never selects a traditional one, and the reverse.
                        PvLanguagesUtils.isChinese(systemLocale) && PvLanguagesUtils.isChinese(available) -> {
                            PvLanguagesUtils.isSimplifiedChinese(systemLocale) == PvLanguagesUtils.isSimplifiedChinese(available)
                        }

                        // Any two Indonesian locales match, even if their language fields differ.
                        PvLanguagesUtils.isIndonesian(systemLocale) && PvLanguagesUtils.isIndonesian(available) -> true
                        else -> available.language == systemLocale.language
                    }
                }

                if (matchLocale != null) {
                    setLocale(AppLaunchInfo.getApplication(), matchLocale, false)
                    return true
                }
            }
        }

        return false
    }

    /**
     * Example: a traditional Chinese system locale selects the visible locale equal to
     * Locale.TAIWAN, and English if that is absent. A language with no visible match also yields
     * English.
     */
    private fun findVisibleLocale(local: Locale): Locale {
        val defaultList = PvLanguageMapping.getDefaultVisibleLocales()
        return when {
            PvLanguagesUtils.isChinese(local) -> when {
                PvLanguagesUtils.isSimplifiedChinese(local) -> defaultList.find {
                    it.language == Locale.SIMPLIFIED_CHINESE.language &&
                            it.country == Locale.SIMPLIFIED_CHINESE.country
                }

                else -> defaultList.find {
                    it.language == Locale.TAIWAN.language &&
                            it.country == Locale.TAIWAN.country
                }
            }?: defaultLocale

            PvLanguagesUtils.isIndonesian(local) -> defaultList.find { PvLanguagesUtils.isIndonesian(it) }
                ?: defaultList.find { it.language == local.language }
            else -> defaultList.find { it.language == local.language }
        } ?: defaultLocale
    }
}
