package repository;

import android.app.Application;

import appcontext.ContextModule;
import dagger.hilt.android.internal.Contexts;

/**
 * Provides the Application from the graph's context module (Hilt's ApplicationContextModule_ProvideApplicationFactory).
 */
public final class ContextFactory {
    public static Application provideContext(ContextModule module) {
        return Contexts.getApplication(module.context);
    }
}
