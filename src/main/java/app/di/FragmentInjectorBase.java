package app.di;

import app.clock.ActivityInjector;
import app.clock.DialogInjector;
import app.clock.FragmentInjector;
import app.clock.LoaderInjector;
import app.clock.PreferenceInjector;
import app.clock.ReceiverInjector;
import app.clock.ServiceInjector;
import app.clock.ViewInjector;
import app.clock.ViewModelInjector;
import app.clock.WorkerInjector;
import app.settings.SettingsFragment;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;
import settings.SettingsBaseFragment;

/**
 * The fragment component as Hilt's managers see it (view-model factory) and the injection of each
 * fragment.
 */
public abstract class FragmentInjectorBase implements FragmentComponent, GeneratedComponent,
        DefaultViewModelFactories.FragmentEntryPoint,
        ActivityInjector, DialogInjector, FragmentInjector, LoaderInjector, PreferenceInjector,
        ReceiverInjector, ServiceInjector, ViewInjector, ViewModelInjector, WorkerInjector {

    public abstract void injectSettingsBaseFragment(SettingsBaseFragment fragment);

    public abstract void injectSettingsFragment(SettingsFragment fragment);

    // Slots of fragments with nothing to inject and no injector of their own (BaseClockFragment).
    public abstract void injectNothing11();

    public abstract void injectNothing12();

    public abstract void injectNothing13();
}
