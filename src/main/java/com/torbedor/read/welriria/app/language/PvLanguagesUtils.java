/*
 * Holds the locale logic shared by the language package: applying a chosen locale to a
 * Configuration, Resources or Context, reading the system and current locales, and deciding which
 * built-in languages the server list allows. The three methods that apply a locale go through
 * setConfigurationLocale and also set the JVM default to the normalized locale. As a result,
 * Arabic, Persian and Urdu get Latin digits. Availability checks turn the stored server list into
 * a key set cached per list instance. PvLanguageMapping supplies the built-in locales, their
 * server keys and the rules that map any locale to a key.
 */
package com.torbedor.read.welriria.app.language;

import android.app.LocaleManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.torbedor.read.welriria.PvLOG;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.AppLaunchInfo;

public final class PvLanguagesUtils {

    /**
     * Key set built from serverLanguageList; both fields are replaced together under the class
     * lock and cleared together by clearLanguageCache.
     */
    private static volatile Set<String> serverLanguageKeys;
    private static volatile List<String> serverLanguageList;

    /**
     * Returns a context whose resources use the locale. It also updates the base context's own
     * resources and the JVM default, so code still holding the base context sees the same
     * language.
     */
    static Context wrapContextWithLocale(Context baseContext, Locale locale) {
        Resources baseResources = baseContext.getResources();
        Configuration configuration = new Configuration(baseResources.getConfiguration());
        setConfigurationLocale(configuration, locale);
        Context context = baseContext.createConfigurationContext(configuration);
        baseResources.updateConfiguration(configuration, baseResources.getDisplayMetrics());
        Locale.setDefault(normalizeLocale(locale));
        return context;
    }

    static void clearLanguageCache() {
        synchronized (PvLanguagesUtils.class) {
            serverLanguageKeys = null;
            serverLanguageList = null;
        }
    }

    private static Locale normalizeLocale(Locale locale) {
        if (locale == null) {
            return null;
        }
        String language = locale.getLanguage();
        // Only these three languages change. Any other locale comes back as the same instance,
        // which lets applyLocaleListDefault detect changes by reference.
        if (!"ar".equals(language) && !"fa".equals(language) && !"ur".equals(language)) {
            return locale;
        }
        // Adds the Unicode extension nu-latn, so ar becomes ar-u-nu-latn and numbers format with
        // Latin digits instead of native ones.
        return new Locale.Builder()
                .setLocale(locale)
                .setUnicodeLocaleKeyword("nu", "latn")
                .build();
    }

    static ArrayList<Locale> getAvailableLocales() {
        try {
            List<String> serverLanguageList = LanguageSettingStore.getServerLanguageList();
            // With no stored list the server restricts nothing, so every built-in locale is
            // offered in enum order.
            if (serverLanguageList == null || serverLanguageList.isEmpty()) {
                return PvLanguageMapping.getAllBuiltInLocales();
            }
            ArrayList<Locale> allBuiltInLocales = PvLanguageMapping.getAllBuiltInLocales();
            ArrayList<Locale> result = new ArrayList<>();
            // Filtering walks the enum, so the result keeps enum order whatever order the server
            // list has.
            for (Locale locale : allBuiltInLocales) {
                if (isLocaleAvailable(locale, serverLanguageList)) {
                    result.add(locale);
                }
            }
            // Debuggable builds offer Arabic even when the server list omits it; other builds skip
            // this block.
            if (isDebuggableApp()) {
                Locale arabicLocale = PvLanguageMapping.ARABIC.getLocale();
                if (!result.contains(arabicLocale)) {
                    result.add(arabicLocale);
                    PvLOG.logDebug("PvLanguagesUtils", "测试环境：强制加入阿拉伯语到可用语言列表");
                }
            }
            // An empty result, for example from a server list holding only unknown keys, falls
            // back to the full built-in list instead of offering no choice.
            if (!result.isEmpty()) {
                return result;
            }
        } catch (Exception e) {
            PvLOG.logErrorWithThrowable("PvLanguagesUtils", "获取可用语言列表失败", e);
        }
        return PvLanguageMapping.getAllBuiltInLocales();
    }

    private static Set<String> getCachedServerKeySet(List<String> serverLanguageList) {
        // The cache is keyed on list identity, not contents. getServerLanguageList parses a new
        // list on each call, so the set is rebuilt once per getAvailableLocales call and then
        // reused for every locale in its loop. The check is repeated under the class lock before
        // rebuilding.
        if (serverLanguageKeys == null || PvLanguagesUtils.serverLanguageList != serverLanguageList) {
            synchronized (PvLanguagesUtils.class) {
                if (serverLanguageKeys == null || PvLanguagesUtils.serverLanguageList != serverLanguageList) {
                    serverLanguageKeys = new HashSet<>(serverLanguageList);
                    PvLanguagesUtils.serverLanguageList = serverLanguageList;
                }
            }
        }
        return serverLanguageKeys;
    }

    static Locale getCurrentLocale(Context context) {
        return getLocaleFromConfiguration(context.getResources().getConfiguration());
    }

    static Locale getLocaleFromConfiguration(Configuration configuration) {
        Locale locale = extractConfigurationLocale(configuration);
        return locale == null ? Locale.getDefault() : locale;
    }

    private static Locale extractConfigurationLocale(Configuration configuration) {
        if (configuration == null) {
            return null;
        }
        // The first entry of the locale list wins; the legacy locale field is read only when that
        // list is empty or null.
        Locale firstAvailableLocale = firstLocale(configuration.getLocales());
        if (firstAvailableLocale != null) {
            return firstAvailableLocale;
        }
        return configuration.locale;
    }

    private static Locale firstLocale(LocaleList locales) {
        if (locales == null || locales.isEmpty()) {
            return null;
        }
        return locales.get(0);
    }

    static String toServerKey(Locale locale) {
        return PvLanguageMapping.getServerKeyByLocale(locale);
    }

    static Locale getSystemLocale(Context context) {
        // On API 33 and later LocaleManager reports the device's system locales. Otherwise this
        // reads the configuration of Resources.getSystem() instead of the app's own resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocaleManager localeManager = context.getSystemService(LocaleManager.class);
            if (localeManager != null) {
                Locale firstSystemLocale = firstLocale(localeManager.getSystemLocales());
                if (firstSystemLocale != null) {
                    return firstSystemLocale;
                }
            }
        }
        return getLocaleFromConfiguration(Resources.getSystem().getConfiguration());
    }

    private static boolean isDebuggableApp() {
        try {
            Context application = AppLaunchInfo.getApplication();
            // 调试包阿拉伯语入口用，不影响发布版行为
            return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isChinese(Locale locale) {
        return locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    public static boolean isIndonesian(Locale locale) {
        if (locale == null) {
            return false;
        }
        String language = locale.getLanguage();
        // Older Java runtimes report Indonesian as the legacy code in, so both codes are accepted.
        return "id".equals(language) || "in".equals(language);
    }

    private static boolean isLocaleAvailable(Locale locale, List<String> serverLanguageList) {
        Set<String> cachedServerKeySet = getCachedServerKeySet(serverLanguageList);
        // Chinese needs its own branch because zh_CN and zh_TW share the language code zh but map
        // to the different server keys "zh" and "zh-tw".
        if (isChinese(locale)) {
            if (isSimplifiedChinese(locale)) {
                return cachedServerKeySet.contains(PvLanguageMapping.SIMPLIFIED_CHINESE.getServerKey());
            }
            return cachedServerKeySet.contains(PvLanguageMapping.TRADITIONAL_CHINESE.getServerKey());
        }
        if (isIndonesian(locale)) {
            return cachedServerKeySet.contains(PvLanguageMapping.INDONESIAN.getServerKey());
        }
        // Every other locale matches on its bare language code, so fr_FR and fr_CA both count as
        // available when the list holds "fr".
        if (!cachedServerKeySet.contains(locale.getLanguage())) {
            return false;
        }
        return true;
    }

    public static boolean isSimplifiedChinese(Locale locale) {
        if (!isChinese(locale)) {
            return false;
        }
        String country = locale.getCountry();
        String script = locale.getScript();
        // Script outranks country: zh-Hans-TW is simplified and zh-Hant-CN is traditional. Without
        // a script, TW, HK and MO mean traditional and CN means simplified. A bare zh counts as
        // simplified, while any other region, such as zh_SG, falls to the last line and counts as
        // traditional.
        if ("Hans".equals(script)) {
            return true;
        }
        if ("Hant".equals(script)) {
            return false;
        }
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return false;
        }
        if ("CN".equals(country)) {
            return true;
        }
        return country.isEmpty() && script.isEmpty();
    }

    /**
     * Copies the app configuration's locale list into the process-wide default LocaleList,
     * normalizing each entry; for example [ar_EG, en_US] becomes [ar-EG-u-nu-latn, en_US].
     */
    static void applyLocaleListDefault(Context context) {
        LocaleList configurationLocales = context.getResources().getConfiguration().getLocales();
        if (configurationLocales.size() > 0) {
            Locale[] normalizedLocales = new Locale[configurationLocales.size()];
            boolean changed = false;
            int index = 0;
            while (index < configurationLocales.size()) {
                Locale locale = configurationLocales.get(index);
                Locale normalizedLocale = normalizeLocale(locale);
                normalizedLocales[index] = normalizedLocale;
                if (normalizedLocale != locale) {
                    changed = true;
                }
                index++;
            }
            if (changed) {
                LocaleList.setDefault(new LocaleList(normalizedLocales));
                return;
            } else {
                LocaleList.setDefault(configurationLocales);
                return;
            }
        }
        LocaleList.setDefault(configurationLocales);
    }

    static void setConfigurationLocale(Configuration configuration, Locale locale) {
        // The configuration gets a one-entry list, so any secondary locales it held are dropped.
        configuration.setLocales(new LocaleList(normalizeLocale(locale)));
    }

    static void updateContextLocale(Context context, Configuration lastConfig, Locale locale) {
        // Works on a copy, so the Configuration passed in by onConfigurationChanged is not
        // altered.
        Configuration configuration = new Configuration(lastConfig);
        setConfigurationLocale(configuration, locale);
        Resources resources = context.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Locale.setDefault(normalizeLocale(locale));
    }

    static void updateResourcesLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        setConfigurationLocale(configuration, locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Locale.setDefault(normalizeLocale(locale));
    }

    /**
     * Enum order sets the order of the built-in and available lists and settles lookups in
     * getServerKeyByLocale, where the first entry with a matching language wins. Only ARABIC has
     * rtl set.
     */
    public enum PvLanguageMapping {
        ENGLISH(Locale.ENGLISH, "en", true, false),
        JAPANESE(Locale.JAPAN, "ja", true, false),
        KOREAN(Locale.KOREA, "ko", true, false),
        SPANISH(new Locale("es", ""), "es", true, false),
        PORTUGUESE(new Locale("pt", ""), "pt", true, false),
        TRADITIONAL_CHINESE(Locale.TAIWAN, "zh-tw", true, false),
        INDONESIAN(new Locale("id", ""), "id", true, false),
        SIMPLIFIED_CHINESE(Locale.SIMPLIFIED_CHINESE, "zh", true, false),
        THAI(new Locale("th", ""), "th", true, false),
        FRENCH(Locale.FRANCE, "fr", true, false),
        GERMAN(Locale.GERMANY, "de", true, false),
        ARABIC(new Locale("ar", ""), "ar", true, true);

        private final Locale locale;
        private final boolean defaultVisible;
        private final String serverKey;
        private final boolean rtl;

        PvLanguageMapping(Locale locale, String serverKey, boolean defaultVisible, boolean rtl) {
            this.locale = locale;
            this.serverKey = serverKey;
            this.defaultVisible = defaultVisible;
            this.rtl = rtl;
        }

        public static ArrayList<Locale> getAllBuiltInLocales() {
            ArrayList<Locale> list = new ArrayList<>();
            for (PvLanguageMapping mapping : values()) {
                list.add(mapping.locale);
            }
            return list;
        }

        public static Set<String> getAllServerKeys() {
            Set<String> set = new HashSet<>();
            for (PvLanguageMapping mapping : values()) {
                set.add(mapping.serverKey);
            }
            return set;
        }

        public static ArrayList<Locale> getDefaultVisibleLocales() {
            ArrayList<Locale> locales = new ArrayList<>();
            for (PvLanguageMapping mapping : values()) {
                // Every entry passes true here, so this list currently equals
                // getAllBuiltInLocales.
                if (mapping.defaultVisible) {
                    locales.add(mapping.locale);
                }
            }
            return locales;
        }

        public static String getLanguageOrderDebugInfo() {
            StringBuilder builder = new StringBuilder("语言枚举顺序:\n");
            int index = 0;
            for (PvLanguageMapping mapping : values()) {
                index++;
                builder.append(String.format("%d. %s (%s) - 用户可见: %s\n",
                        index, mapping.name(), mapping.serverKey, mapping.defaultVisible ? "是" : "否"));
            }
            return builder.toString();
        }

        public static String getServerKeyByLocale(Locale locale) {
            if (locale == null) {
                return ENGLISH.serverKey;
            }
            // Chinese and Indonesian are settled before the loop. Both Chinese entries share
            // language zh, so the loop alone would map every zh locale to "zh-tw", the first such
            // entry.
            if (PvLanguagesUtils.isChinese(locale)) {
                if (PvLanguagesUtils.isSimplifiedChinese(locale)) {
                    return SIMPLIFIED_CHINESE.serverKey;
                }
                return TRADITIONAL_CHINESE.serverKey;
            }
            if (PvLanguagesUtils.isIndonesian(locale)) {
                return INDONESIAN.serverKey;
            }
            String language = locale.getLanguage();
            // Matching is by language only: fr_CA gives "fr" and pt_BR gives "pt". A language with
            // no entry, such as ru, falls through to "en", just as null does.
            for (PvLanguageMapping mapping : values()) {
                if (mapping.locale.getLanguage().equals(language)) {
                    return mapping.serverKey;
                }
            }
            return ENGLISH.serverKey;
        }

        public Locale getLocale() {
            return locale;
        }

        public String getServerKey() {
            return serverKey;
        }

        public boolean isDefaultVisible() {
            return defaultVisible;
        }

        public boolean isRtl() {
            return rtl;
        }
    }
}
