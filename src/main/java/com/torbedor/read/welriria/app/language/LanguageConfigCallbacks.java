/*
 * Keeps the app's resources on the in-app locale after system configuration changes. It registers
 * itself as component callbacks and lays the stored locale over each new configuration.
 */
package com.torbedor.read.welriria.app.language;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

final class LanguageConfigCallbacks implements ComponentCallbacks {

    private final Application application;

    private LanguageConfigCallbacks(Application application) {
        this.application = application;
    }

    static void register(Application application) {
        application.registerComponentCallbacks(new LanguageConfigCallbacks(application));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (configuration == null) {
            return;
        }
        // With no stored language the new configuration is left alone, so the app follows the
        // device locale.
        if (LanguageSettingStore.isLanguageUnset(this.application)) {
            return;
        }
        PvLanguagesUtils.updateContextLocale(this.application, configuration, LanguageHelper.INSTANCE.getAppLocale(this.application));
    }

    @Override
    public void onLowMemory() {
    }
}
