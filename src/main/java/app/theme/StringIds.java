package app.theme;

/** String resource ids under the names its callers use. */
public final class StringIds {

    private StringIds() {
    }

    public static final int languageArabic = com.torbedor.read.welriria.R.string.languageArabic;
    public static final int languageEnglish = com.torbedor.read.welriria.R.string.languageEnglish;
    public static final int languageFrench = com.torbedor.read.welriria.R.string.languageFrench;
    public static final int languageGerman = com.torbedor.read.welriria.R.string.languageGerman;
    public static final int languageIndonesian = com.torbedor.read.welriria.R.string.languageIndonesian;
    public static final int languageJapanese = com.torbedor.read.welriria.R.string.languageJapanese;
    public static final int languageKorean = com.torbedor.read.welriria.R.string.languageKorean;
    public static final int languagePortuguese = com.torbedor.read.welriria.R.string.languagePortuguese;
    public static final int languageSimplifiedChinese = com.torbedor.read.welriria.R.string.languageSimplifiedChinese;
    public static final int languageSpanish = com.torbedor.read.welriria.R.string.languageSpanish;
    public static final int languageThai = com.torbedor.read.welriria.R.string.languageThai;
    public static final int languageTraditionalChinese = com.torbedor.read.welriria.R.string.languageTraditionalChinese;
    public static final int loadFailed = com.torbedor.read.welriria.R.string.loadFailed;
    public static final int noMoreData = com.torbedor.read.welriria.R.string.noMoreData;
}
