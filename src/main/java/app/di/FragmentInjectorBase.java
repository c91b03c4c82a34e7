package app.di;

import app.clock.Clock1FragmentInjector;
import app.clock.Clock5FragmentInjector;
import app.clock.Clock10FragmentInjector;
import app.clock.Clock8FragmentInjector;
import app.clock.Clock6FragmentInjector;
import app.clock.Clock2DigitalFragmentInjector;
import app.clock.Clock3FragmentInjector;
import app.clock.Clock11FragmentInjector;
import app.clock.Clock7FragmentInjector;
import app.clock.Clock4FragmentInjector;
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
        Clock1FragmentInjector, Clock5FragmentInjector, Clock10FragmentInjector, Clock8FragmentInjector, Clock6FragmentInjector,
        Clock2DigitalFragmentInjector, Clock3FragmentInjector, Clock11FragmentInjector, Clock7FragmentInjector, Clock4FragmentInjector {

    /**
     * The Clock fragment bases cast this component to their injector interface in onAttach, so
     * each interface must stay in the implements list.
     */
    public abstract void injectSettingsBaseFragment(SettingsBaseFragment fragment);

    /**
     * Members injection goes by the declared type, so this class needs its own method apart from
     * SettingsBaseFragment.
     */
    public abstract void injectSettingsFragment(SettingsFragment fragment);

    // Slots of fragments with nothing to inject and no injector of their own (BaseClockFragment).
    public abstract void injectNothing11();

    public abstract void injectNothing12();

    public abstract void injectNothing13();
}
