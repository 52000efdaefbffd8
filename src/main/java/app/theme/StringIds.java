/*
 * String ids for twelve language names and two other messages, as static constants that callers
 * use in place of the generated R class.
 */
package app.theme;

import com.torbedor.read.welriria.R;

/** String resource ids under the names its callers use. */
public final class StringIds {

    private StringIds() {
    }

    public static final int languageArabic = R.string.languageArabic;
    public static final int languageEnglish = R.string.languageEnglish;
    public static final int languageFrench = R.string.languageFrench;
    public static final int languageGerman = R.string.languageGerman;
    public static final int languageIndonesian = R.string.languageIndonesian;
    public static final int languageJapanese = R.string.languageJapanese;
    public static final int languageKorean = R.string.languageKorean;
    public static final int languagePortuguese = R.string.languagePortuguese;
    /**
     * Simplified and Traditional Chinese have separate entries, so they can carry different
     * display names.
     */
    public static final int languageSimplifiedChinese = R.string.languageSimplifiedChinese;
    public static final int languageSpanish = R.string.languageSpanish;
    public static final int languageThai = R.string.languageThai;
    public static final int languageTraditionalChinese = R.string.languageTraditionalChinese;
    /**
     * loadFailed and noMoreData sit in this class but are not language names.
     */
    public static final int loadFailed = R.string.loadFailed;
    public static final int noMoreData = R.string.noMoreData;
}
