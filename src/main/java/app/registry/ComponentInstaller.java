/*
 * Contract for anything that adds its components to a given registry.
 */
package app.registry;

import androidx.annotation.NonNull;

public interface ComponentInstaller {
    void install(@NonNull ServiceRegistry<?> registry);
}
