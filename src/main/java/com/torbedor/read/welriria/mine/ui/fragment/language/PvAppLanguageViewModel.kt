/*
 * Holds the state of a language picker: it builds one LanguageItem per available locale, tracks
 * the item the user taps and enables saving only when that choice differs from the locale captured
 * at construction. Locales compare by language code, except for Chinese, which must also agree on
 * being simplified, and Indonesian, where any two Indonesian locales match. selectLanguage must
 * run before saveLanguageSetting, or saving does nothing. Saving logs a click event, applies the
 * locale and reloads the ad strategy, then runs a coroutine that resets app state and stores a
 * flag.
 */
package com.torbedor.read.welriria.mine.ui.fragment.language

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.pop.PvApplicationProvider
import app.incentive.PayProviderRouter
import app.language.picker.LanguageItem
import app.theme.LanguageLabelResolver
import storage.KeyValueStore
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import prireno.AdProvider
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.app.language.PvLanguagesUtils
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import operation.tab.OperationManager
import org.json.JSONObject
import java.util.Locale
import kotlinx.coroutines.launch

class PvAppLanguageViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Stays false until selectLanguage picks a locale that does not match systemLocale.
     */
    private val saveEnabledLive = MutableLiveData(false)
    val saveEnabled: LiveData<Boolean> get() = saveEnabledLive

    /**
     * Captured once, so the list marks and the save check stay relative to this locale even after
     * setLocale changes the app locale.
     */
    private val systemLocale = LanguageHelper.currentLocale
    val systemLanguageCode: String get() = systemLocale.language
    /**
     * Null until selectLanguage runs, and saveLanguageSetting returns without acting while it is
     * null.
     */
    private var currentLocale: Locale? = null
    /**
     * Plain list, not LiveData: selectLanguage and resetLanguageList change it in place, so
     * observers must re-read it.
     */
    val languageItems = ArrayList<LanguageItem>()

    init {
        buildLanguageList(systemLocale, languageItems)
    }

    private fun buildLanguageList(
        usrLocal: Locale,
        languageList: ArrayList<LanguageItem>
    ) {
        val labelResolver = LanguageLabelResolver
        // Items keep the order returned by getAvailableLocales, and more than one can be marked
        // selected, for example two Indonesian locales.
        LanguageHelper.getAvailableLocales().forEach { locale ->
            val label = labelResolver.labelForLocale(locale)
            languageList.add(
                LanguageItem(
                    name = label,
                    selected = isSameLanguage(usrLocal, locale),
                    local = locale
                )
            )
        }
    }

    private fun isSameLanguage(locale1: Locale, locale2: Locale): Boolean {
        if (PvLanguagesUtils.isChinese(locale1) && PvLanguagesUtils.isChinese(locale2)) {
            return PvLanguagesUtils.isSimplifiedChinese(locale1) == PvLanguagesUtils.isSimplifiedChinese(locale2)
        } else if (PvLanguagesUtils.isIndonesian(locale1) && PvLanguagesUtils.isIndonesian(locale2)) {
            return true
        }
        // Example: en-US against en-GB compares "en" with "en" and returns true.
        return locale1.language == locale2.language
    }

    fun selectLanguage(data: LanguageItem) {
        currentLocale = data.local
        val locale = currentLocale ?: return
        languageItems.forEach {
            it.selected = isSameLanguage(it.local, locale)
        }
        // Example: if the captured locale is English and an English item is chosen, this is false
        // and saving stays disabled.
        saveEnabledLive.value = !isSameLanguage(systemLocale, locale)
    }

    fun saveLanguageSetting(
        context: Context,
        viewTrack: ViewTrack
    ) {
        // Reads the LiveData value, so without an earlier selectLanguage that enabled it, nothing
        // is tracked or applied.
        if (saveEnabled.value == true) {
            val locale = currentLocale ?: return
            val language = PvLanguagesUtils.PvLanguageMapping.getServerKeyByLocale(locale)
            val content = JSONObject().apply {
                putIfAbsent("position", "保存")
                putIfAbsent("select_language", language)
                putIfAbsent("content", "save")
            }
            viewTrack.trackWithFlags(
                event = "click_languageseting_content",
                params = content
            )

            // The locale is applied before the ad strategy reload and the coroutine, so the later
            // steps run under the new language.
            LanguageHelper.setLocale(context, locale)

            AdProvider.provider?.loadStrategy()
            // These steps run in order on viewModelScope and stop if the ViewModel is cleared:
            // reset operations, switch to the store tab, re-init the SDK, store the flag, then
            // refresh the pay state.
            viewModelScope.launch {
                OperationManager.Manager?.reset()
                PvIMainTabProvider.getProvider()?.setCurTabIndex(PvIMainTabProvider.PvTab.MainStore.index)
                PvApplicationProvider.INSTANCE?.initSdk(context)
                KeyValueStore.getInstance().putBoolean("is_from_change_language", true)
                PayProviderRouter.payProvider
                    ?.refreshPayState()
            }
        }
    }

    /**
     * Rebuilds the marks from systemLocale, so any tapped selection is dropped from the list,
     * while currentLocale and saveEnabled keep their values.
     */
    fun resetLanguageList() {
        languageItems.clear()
        buildLanguageList(systemLocale, languageItems)
    }

}
