/*
 * Holder exposes a shared instance, created when Holder is first used, carrying a store and two
 * flags.
 */
package app.settings;

import app.store.Store;

public class SettingsStore {

    public Store store = new Store();

    public boolean autoSync;

    public boolean debugMode;

    public static final class Holder {
        public static final SettingsStore INSTANCE = new SettingsStore();
    }

}
