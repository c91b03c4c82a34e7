package app.di;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Application-level providers: each id's object is built once and then handed out again.
 */
public final class SwitchingProviderFactory {
    /**
     * DoubleCheck makes the first get build the object; every later get returns that same
     * instance.
     */
    public static <T> Provider<T> create(AppComponent.AppComponentImpl appComponent, int id) {
        return DoubleCheck.provider(new AppComponent.AppComponentImpl.SwitchingProvider<T>(appComponent, id));
    }
}
