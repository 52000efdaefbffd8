package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.bumptech.glide.integration.webp.WebpGlideLibraryModule;
import com.torbedor.read.welriria.imageloader.config.PvDramaGlideAppModule;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide's annotation processor generates for the app's @GlideModule (the build runs no
 * processor): Glide finds it by this name and applies PvDramaGlideAppModule, plus the library
 * modules on the class path that it doesn't exclude.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final PvDramaGlideAppModule appGlideModule = new PvDramaGlideAppModule();

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        new WebpGlideLibraryModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.<Class<?>>singleton(OkHttpLibraryGlideModule.class);
    }
}
