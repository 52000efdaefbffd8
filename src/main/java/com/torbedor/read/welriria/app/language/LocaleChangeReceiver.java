/*
 * Listens for the system locale-changed broadcast. When the device locale differs from the last
 * one seen, it records the new locale and resets the HTTP provider from HttpProvidersKt. register
 * must run first, because it takes the baseline locale that later broadcasts are compared with.
 */
package com.torbedor.read.welriria.app.language;

import app.net.http.HttpProvidersKt;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Locale;

final class LocaleChangeReceiver extends BroadcastReceiver {

    private static volatile Locale lastLocale;

    private final Application application;

    public LocaleChangeReceiver(Application application) {
        this.application = application;
    }

    static void register(Application application) {
        // The snapshot is taken before registering, so the first broadcast already has a baseline;
        // while it is null, onReceive ignores every broadcast.
        lastLocale = PvLanguagesUtils.getSystemLocale(application);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
        application.registerReceiver(new LocaleChangeReceiver(application), intentFilter);
    }

    public void onLocaleChanged(Locale oldLocale, Locale newLocale) {
        lastLocale = newLocale;
        HttpProvidersKt.getHttp().reset();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null || !"android.intent.action.LOCALE_CHANGED".equals(intent.getAction())) {
            return;
        }
        if (LocaleChangeReceiver.lastLocale == null) {
            return;
        }
        Locale systemLocale = PvLanguagesUtils.getSystemLocale(this.application);
        // A broadcast whose system locale matches the last one, as judged by
        // LanguageHelper.isSameLocale, causes no reset.
        if (LanguageHelper.isSameLocale(systemLocale, LocaleChangeReceiver.lastLocale)) {
            return;
        }
        onLocaleChanged(LocaleChangeReceiver.lastLocale, systemLocale);
    }
}
