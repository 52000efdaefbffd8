/*
 * Stores the in-app language choice and the server-supplied language list in one private
 * SharedPreferences file, and keeps the chosen Locale and its server key in a process-wide cache.
 * loadUserLocale fills the cache from the stored language and country, or from LanguageHelper's
 * default locale. saveUserLocale updates the cache first and then writes the preferences
 * asynchronously. Saving a new server list also clears the lookup caches in PvLanguagesUtils.
 */
package com.torbedor.read.welriria.app.language;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedor.read.welriria.PvLOG;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import app.AppLaunchInfo;

final class LanguageSettingStore {

    /**
     * Written only in cacheLocale, together with cachedLocale; reads take no lock and rely on
     * volatile.
     */
    private static volatile String cachedLocaleKey;
    private static volatile Locale cachedLocale;

    private static String prefsName = "app_language_setting";

    private static final Type serverListType = new TypeToken<List<String>>() {
    }.getType();

    static String getCachedLocaleKey(Context context) {
        if (cachedLocaleKey == null) {
            loadUserLocale(context);
        }
        return cachedLocaleKey;
    }

    static List<String> getServerLanguageList() {
        try {
            // Missing, empty or unparsable JSON all give null, which getAvailableLocales treats as
            // a signal to offer every built-in locale.
            String json = getPreferences(AppLaunchInfo.getApplication()).getString("key_server_language_list", "");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return new Gson().fromJson(json, serverListType);
        } catch (Exception e) {
            return null;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    static boolean isUserSettingLanguage() {
        Application application = AppLaunchInfo.getApplication();
        if (application == null) {
            return false;
        }
        return getPreferences(application).getBoolean("key_user_setting_language", false);
    }

    public static boolean isLanguageUnset(Context context) {
        return TextUtils.isEmpty(getPreferences(context).getString("key_usr_setting_language", ""));
    }

    /**
     * Once cached, the preferences are not read again in this process, and only saveUserLocale
     * replaces the value. With no stored language the default locale is cached as well.
     */
    static Locale loadUserLocale(Context context) {
        if (cachedLocale != null) {
            return cachedLocale;
        }
        String language = getPreferences(context).getString("key_usr_setting_language", "");
        String country = getPreferences(context).getString("key_usr_setting_country", "");
        if (!TextUtils.isEmpty(language)) {
            cacheLocale(new Locale(language, country));
            return cachedLocale;
        }
        cacheLocale(LanguageHelper.INSTANCE.getDefaultLocale());
        return cachedLocale;
    }

    static void saveUserLocale(Context context, Locale locale) {
        PvLOG.logDebug("saveAppLanguageSetting", locale.getLanguage());
        // The cache changes before the apply() write, so callers in this process see the new
        // locale at once, even while the disk write is still pending.
        cacheLocale(locale);
        getPreferences(context).edit()
                .putString("key_usr_setting_language", locale.getLanguage())
                .putString("key_usr_setting_country", locale.getCountry())
                .apply();
    }

    private static synchronized void cacheLocale(Locale locale) {
        cachedLocale = locale;
        cachedLocaleKey = PvLanguagesUtils.toServerKey(locale);
    }

    static void saveServerLanguageList(List<String> list) {
        try {
            String json = new Gson().toJson(list);
            if (TextUtils.isEmpty(json)) {
                json = "";
            }
            getPreferences(AppLaunchInfo.getApplication()).edit().putString("key_server_language_list", json).apply();
            // Dropping the key-set cache makes the next availability check rebuild it from the new
            // list.
            PvLanguagesUtils.clearLanguageCache();
        } catch (Exception e) {
        }
    }

    static void setUserSettingLanguage(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("key_user_setting_language", enabled).apply();
    }
}
