/*
 * Maps classes to listeners; register returns the registry's own type, so calls can be chained.
 */
package app.registry;

import app.listener.ServiceListener;

import androidx.annotation.NonNull;

public interface ServiceRegistry<T extends ServiceRegistry<T>> {
    @NonNull
    <U> T register(final @NonNull Class<U> cls, final @NonNull ServiceListener<? super U> serviceListener);
}
