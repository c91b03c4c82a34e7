package base;

import android.app.Application;

import app.di.AppComponent;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Parent of the Application: builds the object graph once, on first use, and serves it to Hilt's
 * component managers (activities, fragments, views, services and receivers reach it from here).
 */
public abstract class BaseApplication extends Application implements GeneratedComponentManager<Object> {
    /**
     * The lambda runs only on the first generatedComponent call, so the graph is built once.
     */
    public final ApplicationComponentManager componentManager = new ApplicationComponentManager(() -> {
        AppComponent.AppComponentBuilder builder = AppComponent.builder();
        builder.applicationModule(new ApplicationContextModule(this));
        return builder.build();
    });

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    /**
     * Injection comes before super.onCreate, so injected members are set before any onCreate work
     * runs.
     */
    @Override
    public void onCreate() {
        ((AppComponent.AppComponentImpl) generatedComponent()).injectAppMusicClock();
        super.onCreate();
    }
}
