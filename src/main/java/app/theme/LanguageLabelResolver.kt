/*
 * Turns a locale into a localized display name for its language. labelForContext reads the app
 * locale and passes it to labelForLocale. labelForLocale resolves a PvLanguageMapping and looks up
 * its string id. It falls back to the English label when no mapping matches or the mapping has no
 * entry.
 */
package app.theme

import android.content.Context
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.app.language.PvLanguagesUtils
import com.torbedor.read.welriria.app.language.PvLanguagesUtils.PvLanguageMapping
import java.util.Locale

internal object LanguageLabelResolver {

    /**
     * Twelve languages have labels; any mapping absent from this map also falls back to English.
     */
    private val labelIdByLanguage = mapOf(
        PvLanguageMapping.ENGLISH to StringIds.languageEnglish,
        PvLanguageMapping.JAPANESE to StringIds.languageJapanese,
        PvLanguageMapping.KOREAN to StringIds.languageKorean,
        PvLanguageMapping.SPANISH to StringIds.languageSpanish,
        PvLanguageMapping.PORTUGUESE to StringIds.languagePortuguese,
        PvLanguageMapping.TRADITIONAL_CHINESE to StringIds.languageTraditionalChinese,
        PvLanguageMapping.SIMPLIFIED_CHINESE to StringIds.languageSimplifiedChinese,
        PvLanguageMapping.INDONESIAN to StringIds.languageIndonesian,
        PvLanguageMapping.THAI to StringIds.languageThai,
        PvLanguageMapping.GERMAN to StringIds.languageGerman,
        PvLanguageMapping.FRENCH to StringIds.languageFrench,
        PvLanguageMapping.ARABIC to StringIds.languageArabic
    )

    fun labelForContext(context: Context): String {
        return labelForLocale(LanguageHelper.getAppLocale(context))
    }

    fun labelForLocale(locale: Locale): String {
        val mapping = mappingForLocale(locale)
        // The !! holds only while ENGLISH stays in the map. Without it, every unmatched locale
        // would throw NullPointerException.
        val resId = labelIdByLanguage[mapping] ?: labelIdByLanguage[PvLanguageMapping.ENGLISH]!!
        return LocalizedStrings.getString(resId)
    }

    private fun mappingForLocale(locale: Locale): PvLanguageMapping? {
        // Chinese is settled here because the generic match below compares only the language code,
        // which cannot tell the simplified and traditional variants apart.
        if (PvLanguagesUtils.isChinese(locale)) {
            return if (PvLanguagesUtils.isSimplifiedChinese(locale)) {
                PvLanguageMapping.SIMPLIFIED_CHINESE
            } else {
                PvLanguageMapping.TRADITIONAL_CHINESE
            }
        }

        if (PvLanguagesUtils.isIndonesian(locale)) {
            return PvLanguageMapping.INDONESIAN
        }

        // The first enum constant whose locale has the same language code wins, so declaration
        // order decides ties. An unlisted language yields null, which labelForLocale turns into
        // English.
        return PvLanguageMapping.values().firstOrNull { mapping ->
            locale.language == mapping.locale.language
        }
    }
}
