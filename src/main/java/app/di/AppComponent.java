/*
 * Builds the app's dependency graph and hands it out to Android objects. AppComponentBuilder
 * produces an AppComponentImpl, whose initialize step fills one provider field per type, each
 * bound to a numeric id. SwitchingProvider.get() turns that id into a constructor call and pulls
 * each dependency through the other provider fields. Child builders hang off that root: a retained
 * component leads to activity injectors, which create fragment and view builders, and services
 * have their own builder. Each builder needs its Android object set before build(). View models go
 * through SavedStateHandleHolder to ViewModelFactories, which maps fifteen class-name keys to
 * ViewModelSwitchingProvider ids 0 to 14.
 */
package app.di;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import adconfig.AdConfig;
import app.ads.AdManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import app.billing.BillingManager;
import billingconfig.BillingConfig;
import app.clockface.ArcFaceRenderer;
import app.clockface.DigitalFaceRenderer;
import app.clockface.DotFaceRenderer;
import app.clockface.HandDrawer;
import app.clockface.InfoFacePainter;
import app.clockface.LabeledDialPainter;
import app.clockface.MarkedDialPainter;
import app.clockface.MinimalFaceRenderer;
import app.clockface.NumeralDialRenderer;
import app.clockface.RoundTickDialRenderer;
import app.clockface.SquareTickDialRenderer;
import app.clockface.TickDialPainter;
import app.clockface.TickFaceRenderer;
import config.WatchSettings;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import iap.IapManager;
import module.AppModule;
import preferences.PreferenceStore;
import preferences.SharedPreferenceStore;
import repository.CommonRepository;
import review.AppReviewManager;
import settings.SettingsBaseFragment;
import app.settings.SettingsFragment;
import util.ClockUtil;
import util.SpeakManager;
import util.TypefaceProvider;

import com.prilavex.ads.AppOpenManager;
import com.prilavex.musicclock.AppMusicClock;
import com.prilavex.musicclock.R;
import com.prilavex.musicclock.receiver.BootCompleteReceiver;
import com.prilavex.musicclock.service.Clock0Service;
import com.prilavex.musicclock.service.Clock10Service;
import com.prilavex.musicclock.service.Clock11Service;
import com.prilavex.musicclock.service.Clock1Service;
import com.prilavex.musicclock.service.Clock2DigitalService;
import com.prilavex.musicclock.service.Clock3Service;
import com.prilavex.musicclock.service.Clock4Service;
import com.prilavex.musicclock.service.Clock5Service;
import com.prilavex.musicclock.service.Clock6Service;
import com.prilavex.musicclock.service.Clock7Service;
import com.prilavex.musicclock.service.Clock8MinimalService;
import com.prilavex.musicclock.service.Clock9RomanService;
import com.prilavex.musicclock.service.WidgetAndScreenSaverService;
import com.prilavex.musicclock.ui.DialBackgroundChangeActivity;
import com.prilavex.musicclock.ui.MainActivity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig0Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig10Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig11Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig1Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig2DigitalActivity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig3Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig4Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig5Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig6Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig7Activity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig8MinimalActivity;
import com.prilavex.musicclock.ui.widgetconfig.WidgetConfig9RomanActivity;
import com.prilavex.musicclock.viewmodels.ChangePositionViewModel;
import com.prilavex.musicclock.viewmodels.Clock0ViewModel;
import com.prilavex.musicclock.viewmodels.Clock10ViewModel;
import com.prilavex.musicclock.viewmodels.Clock11ViewModel;
import com.prilavex.musicclock.viewmodels.Clock1ViewModel;
import com.prilavex.musicclock.viewmodels.Clock2DigitalViewModel;
import com.prilavex.musicclock.viewmodels.Clock3ViewModel;
import com.prilavex.musicclock.viewmodels.Clock4ViewModel;
import com.prilavex.musicclock.viewmodels.Clock5ViewModel;
import com.prilavex.musicclock.viewmodels.Clock6ViewModel;
import com.prilavex.musicclock.viewmodels.Clock7ViewModel;
import com.prilavex.musicclock.viewmodels.Clock8MinimalViewModel;
import com.prilavex.musicclock.viewmodels.Clock9RomanViewModel;
import com.prilavex.musicclock.viewmodels.InAppViewModel;
import com.prilavex.musicclock.viewmodels.ScreenSaverViewModel;
import com.prilavex.musicclock.widget.CircleAlarmTimerView;
import com.prilavex.musicclock.widget.ViewClock;
import com.prilavex.musicclock.widgets.Clock0Widget;
import com.prilavex.musicclock.widgets.Clock10Widget;
import com.prilavex.musicclock.widgets.Clock11Widget;
import com.prilavex.musicclock.widgets.Clock1Widget;
import com.prilavex.musicclock.widgets.Clock2DigitalWidget;
import com.prilavex.musicclock.widgets.Clock3Widget;
import com.prilavex.musicclock.widgets.Clock4Widget;
import com.prilavex.musicclock.widgets.Clock5Widget;
import com.prilavex.musicclock.widgets.Clock6Widget;
import com.prilavex.musicclock.widgets.Clock7Widget;
import com.prilavex.musicclock.widgets.Clock8MinimalWidget;
import com.prilavex.musicclock.widgets.Clock9RomanWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Holds only the static builder entry point and the nested types. All state lives in the
 * AppComponentImpl that AppComponentBuilder.build() returns and in the child objects that keep a
 * reference to it.
 */
public final class AppComponent {

    /**
     * Each call returns a new builder with no modules set, so applicationModule(...) must be
     * called on it before build() or the requirement check there throws.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Per-activity injector built by ActivityComponentImpl.build(). It keeps the root and the
     * retained component so it can pass both, plus itself, to the fragment and view builders it
     * creates, and so the view-model factory it returns can reach the application providers.
     */
    public static final class ActivityInjectorImpl extends ActivityInjectorBase {
        /**
         * The same object as this, kept as a field so it can be handed to child builders as their
         * parent activity injector.
         */
        public final ActivityInjectorImpl self = this;

        /**
         * Root component that supplies the application context module and every provider the
         * inject methods below read.
         */
        public final AppComponent.AppComponentImpl appComponent;
        /**
         * Retained component of this activity. It is passed unchanged to the fragment and view
         * builders and to SavedStateHandleHolder.
         */
        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        /**
         * Both arguments come from ActivityComponentImpl, which got them from the retained
         * component, so every activity injector under one retained component shares the same root.
         */
        public ActivityInjectorImpl(
                AppComponent.AppComponentImpl appComponent,
                AppComponent.ActivityRetainedComponentImpl retainedComponent
        ) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
        }

        /**
         * The fifteen class names here must be exactly the keys that
         * ViewModelFactories.getHiltViewModelMap() registers. A view model added in one place but not the
         * other leaves its name and its provider out of step.
         */
        @Override
        public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Each call builds a new name set and a new SavedStateHandleHolder. The application
            // comes from the context module. The holder must later get a SavedStateHandle before
            // its build() yields the ViewModelFactories whose map supplies the providers for these
            // fifteen names.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
                    ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                    new HashSet<>(Arrays.asList(new String[]{
                            "com.prilavex.musicclock.viewmodels.ChangePositionViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock0ViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock10ViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock11ViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock1ViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock2DigitalViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock3ViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock4ViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock5ViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock6ViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock7ViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock8MinimalViewModel",
                            "com.prilavex.musicclock.viewmodels.Clock9RomanViewModel",
                            "com.prilavex.musicclock.viewmodels.InAppViewModel",
                            "com.prilavex.musicclock.viewmodels.ScreenSaverViewModel"
                    })),
                    new SavedStateHandleHolder(appComponent, retainedComponent)
            );
        }

        /**
         * Returns a new builder on every call. The caller must set the view before build(), and
         * the resulting injector uses only the root component.
         */
        @Override
        public final AppComponent.ViewComponentImpl viewComponentBuilder() {
            return new AppComponent.ViewComponentImpl(
                    appComponent, retainedComponent, self
            );
        }

        /**
         * Returns a new builder on every call and passes this injector along, so the fragment
         * injector can reuse this activity's getHiltInternalFactoryFactory().
         */
        @Override
        public final AppComponent.FragmentComponentImpl fragmentComponentBuilder() {
            return new AppComponent.FragmentComponentImpl(
                    appComponent, retainedComponent, self
            );
        }

        /**
         * Empty: this activity gets no fields from the graph, so the call has no effect.
         */
        @Override
        public final void injectChangePositionActivity() {

        }

        /**
         * Empty as well; nothing is assigned for this activity.
         */
        @Override
        public final void injectScreenSaverActivity() {

        }

        /**
         * Every screen below gets its repository from commonRepositoryProvider. Whether they share one
         * instance depends only on how that provider was created in AppComponentImpl.initialize.
         */
        @Override
        public final void injectDialBackgroundChangeActivity(DialBackgroundChangeActivity activity) {
            // The field is written directly from this package, so it must stay public on the
            // activity; making it private would break this assignment.
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        /**
         * Apart from the app-open manager lookup, this does the same repository assignment as the
         * other activity methods.
         */
        @Override
        public final void injectMainActivity(MainActivity activity) {
            // Forces creation of the app-open manager singleton.
            appComponent.appOpenManagerProvider.get();
            // The app-open manager is fetched before the repository, so it is built first whenever
            // MainActivity is injected.
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        /**
         * The twelve widget configuration screens from here to injectWidgetConfig9RomanActivity
         * are injected the same way, each getting only the repository.
         */
        @Override
        public final void injectWidgetConfig0Activity(WidgetConfig0Activity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig10Activity(WidgetConfig10Activity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig11Activity(WidgetConfig11Activity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig1Activity(WidgetConfig1Activity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig2DigitalActivity(WidgetConfig2DigitalActivity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig3Activity(WidgetConfig3Activity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig4Activity(WidgetConfig4Activity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig5Activity(WidgetConfig5Activity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig6Activity(WidgetConfig6Activity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig7Activity(WidgetConfig7Activity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig8MinimalActivity(WidgetConfig8MinimalActivity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectWidgetConfig9RomanActivity(WidgetConfig9RomanActivity activity) {
            activity.commonRepository = appComponent.commonRepositoryProvider.get();
        }
    }

    /**
     * Per-fragment injector built by FragmentComponentImpl.build(). It keeps the root component
     * for its field assignments and the parent activity injector so that fragments share their
     * host activity's view-model factory path.
     */
    public static final class FragmentInjectorImpl
            extends FragmentInjectorBase {

        /**
         * Source of the preference store and repository providers used by the two settings
         * methods.
         */
        public final AppComponent.AppComponentImpl appComponent;
        /**
         * Host activity's injector; only getHiltInternalFactoryFactory() uses it.
         */
        public final AppComponent.ActivityInjectorImpl activityInjector;

        /**
         * The retained component argument is accepted but not stored. Anything retained-scoped is
         * reached through activityInjector instead.
         */
        public FragmentInjectorImpl(
                AppComponent.AppComponentImpl appComponent,
                AppComponent.ActivityRetainedComponentImpl retainedComponent,
                AppComponent.ActivityInjectorImpl activityInjector) {
            this.appComponent = appComponent;
            this.activityInjector = activityInjector;
        }

        @Override
        public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates rather than building its own, so a fragment sees the same fifteen
            // view-model names as its host activity. Each call still yields a new factory object,
            // because the activity method builds one per call.
            return activityInjector.getHiltInternalFactoryFactory();
        }

        /**
         * The thirteen methods from here to injectClock7Fragment are empty, so injecting those
         * fragments assigns nothing.
         */
        @Override
        public final void injectClock1Fragment() {

        }

        @Override
        public final void injectClock4Fragment() {

        }

        @Override
        public final void injectNothing11() {

        }

        @Override
        public final void injectNothing12() {

        }

        @Override
        public final void injectNothing13() {

        }

        @Override
        public final void injectClock5Fragment() {

        }

        @Override
        public final void injectClock10Fragment() {

        }

        @Override
        public final void injectClock8Fragment() {

        }

        @Override
        public final void injectClock6Fragment() {

        }

        @Override
        public final void injectClock2DigitalFragment() {

        }

        @Override
        public final void injectClock3Fragment() {

        }

        @Override
        public final void injectClock11Fragment() {

        }

        @Override
        public final void injectClock7Fragment() {

        }

        /**
         * The only fragment field fed from preferenceStoreProvider rather than the repository. It
         * gets the SharedPreferenceStore built in case 1 of SwitchingProvider.
         */
        @Override
        public final void injectSettingsBaseFragment(SettingsBaseFragment fragment) {
            fragment.preferenceStore = appComponent.preferenceStoreProvider.get();
        }

        /**
         * Only the repository is assigned here; this method sets no preference store.
         */
        @Override
        public final void injectSettingsFragment(SettingsFragment fragment) {
            fragment.commonRepository = appComponent.commonRepositoryProvider.get();
        }
    }

    /**
     * Injector for custom views, built by ViewComponentImpl.build(). It needs only the root
     * component, because both views take nothing but the repository.
     */
    public static final class ViewInjector extends ViewInjectorBase {

        public final AppComponent.AppComponentImpl appComponent;

        /**
         * Called only from ViewComponentImpl.build(), after the view has been checked non-null.
         */
        public ViewInjector(AppComponent.AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        /**
         * Written directly into the view's field, which must stay accessible from this package.
         */
        @Override
        public final void injectCircleAlarmTimerView(CircleAlarmTimerView view) {
            view.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectViewClock(ViewClock view) {
            view.commonRepository = appComponent.commonRepositoryProvider.get();
        }
    }

    /**
     * Injector for services, built by ServiceComponentImpl.build(). All thirteen methods do the
     * same single assignment, so each service holds whatever commonRepositoryProvider returns when
     * it is injected.
     */
    public static final class ServiceInjector extends ServiceInjectorBase {

        public final AppComponent.AppComponentImpl appComponent;

        /**
         * Called only from ServiceComponentImpl.build(); the service object itself is not kept.
         */
        public ServiceInjector(AppComponent.AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public final void injectClock0Service(Clock0Service service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock10Service(Clock10Service service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock11Service(Clock11Service service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock1Service(Clock1Service service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock2DigitalService(Clock2DigitalService service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock3Service(Clock3Service service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock4Service(Clock4Service service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock5Service(Clock5Service service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock6Service(Clock6Service service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock7Service(Clock7Service service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock8MinimalService(Clock8MinimalService service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        @Override
        public final void injectClock9RomanService(Clock9RomanService service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }

        /**
         * The combined widget and screen-saver service gets the same single repository field as
         * the per-clock services above.
         */
        @Override
        public final void injectWidgetAndScreenSaverService(WidgetAndScreenSaverService service) {
            service.commonRepository = appComponent.commonRepositoryProvider.get();
        }
    }

    /**
     * Holds one ViewModelSwitchingProvider per view model and exposes them as a map keyed by class
     * name. It is created by SavedStateHandleHolder.build(), so each new holder produces a new set
     * of providers. Those providers keep no state beyond the root component and their id.
     */
    public static final class ViewModelFactories extends ViewModelFactoriesBase {

        /**
         * Creates view models by id. Each id from 0 to 14 must match the index given in the
         * ViewModelFactories constructor and the key order in getHiltViewModelMap().
         */
        public static final class ViewModelSwitchingProvider<T> implements Provider<T> {

            /**
             * Supplies the application and the repository and billing providers used in get().
             */
            public final AppComponent.AppComponentImpl appComponent;
            /**
             * Picks the case in get(). It is set in the constructor and never changed.
             */
            public final int id;

            public ViewModelSwitchingProvider(
                    AppComponent.AppComponentImpl appComponent,
                    int id) {
                this.appComponent = appComponent;
                this.id = id;
            }

            /**
             * Builds a new view model on every call; nothing is cached here. The unchecked cast
             * holds because each field in ViewModelFactories pairs an id with the matching type.
             * For example, id 13 is stored in inAppViewModel, typed
             * ViewModelSwitchingProvider<InAppViewModel>, and case 13 builds an InAppViewModel.
             */
            @SuppressWarnings("unchecked")
            @Override
            public final T get() {
                switch (id) {
                    // Every case except 13 passes exactly two arguments: the application from the
                    // context module, then the repository.
                    case 0:
                        return (T) new ChangePositionViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 1:
                        return (T) new Clock0ViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 2:
                        return (T) new Clock10ViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 3:
                        return (T) new Clock11ViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 4:
                        return (T) new Clock1ViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 5:
                        return (T) new Clock2DigitalViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 6:
                        return (T) new Clock3ViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 7:
                        return (T) new Clock4ViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 8:
                        return (T) new Clock5ViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 9:
                        return (T) new Clock6ViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 10:
                        return (T) new Clock7ViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 11:
                        return (T) new Clock8MinimalViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 12:
                        return (T) new Clock9RomanViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    // The only view model that also gets inAppProvider's result, placed between
                    // the application and the repository. So opening it runs case 24 of
                    // SwitchingProvider and builds a BillingManager.
                    case 13:
                        return (T) new InAppViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.inAppProvider.get(),
                                appComponent.commonRepositoryProvider.get()
                        );
                    case 14:
                        return (T) new ScreenSaverViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule),
                                appComponent.commonRepositoryProvider.get()
                        );
                    // Reached only if an id outside 0 to 14 is given. The constructor never does
                    // that, since its fifteen assignments use exactly 0 through 14.
                    default:
                        throw new AssertionError(id);
                }
            }
        }

        /**
         * These fields are public and not final. getHiltViewModelMap() reads whatever they hold
         * when it runs, and the constructor sets every one of them.
         */
        public ViewModelSwitchingProvider<ChangePositionViewModel>
                changePositionViewModel;
        public ViewModelSwitchingProvider<Clock0ViewModel>
                clock0ViewModel;
        public ViewModelSwitchingProvider<Clock10ViewModel>
                clock10ViewModel;
        public ViewModelSwitchingProvider<Clock11ViewModel>
                clock11ViewModel;
        public ViewModelSwitchingProvider<Clock1ViewModel>
                clock1ViewModel;
        public ViewModelSwitchingProvider<Clock2DigitalViewModel>
                clock2DigitalViewModel;
        public ViewModelSwitchingProvider<Clock3ViewModel>
                clock3ViewModel;
        public ViewModelSwitchingProvider<Clock4ViewModel>
                clock4ViewModel;
        public ViewModelSwitchingProvider<Clock5ViewModel>
                clock5ViewModel;
        public ViewModelSwitchingProvider<Clock6ViewModel>
                clock6ViewModel;
        public ViewModelSwitchingProvider<Clock7ViewModel>
                clock7ViewModel;
        public ViewModelSwitchingProvider<Clock8MinimalViewModel>
                clock8MinimalViewModel;
        public ViewModelSwitchingProvider<Clock9RomanViewModel>
                clock9RomanViewModel;
        public ViewModelSwitchingProvider<InAppViewModel>
                inAppViewModel;
        public ViewModelSwitchingProvider<ScreenSaverViewModel>
                screenSaverViewModel;

        /**
         * Assigns ids 0 through 14 in the same order as the map keys and the switch cases.
         * Swapping two ids would make a class-name key hand back the wrong view model. The
         * activityRetainedComponent argument is not stored.
         */
        public ViewModelFactories(
                AppComponent.AppComponentImpl appComponent,
                AppComponent.ActivityRetainedComponentImpl activityRetainedComponent) {
            changePositionViewModel = new ViewModelSwitchingProvider<>(appComponent, 0);
            clock0ViewModel = new ViewModelSwitchingProvider<>(appComponent, 1);
            clock10ViewModel = new ViewModelSwitchingProvider<>(appComponent, 2);
            clock11ViewModel = new ViewModelSwitchingProvider<>(appComponent, 3);
            clock1ViewModel = new ViewModelSwitchingProvider<>(appComponent, 4);
            clock2DigitalViewModel = new ViewModelSwitchingProvider<>(appComponent, 5);
            clock3ViewModel = new ViewModelSwitchingProvider<>(appComponent, 6);
            clock4ViewModel = new ViewModelSwitchingProvider<>(appComponent, 7);
            clock5ViewModel = new ViewModelSwitchingProvider<>(appComponent, 8);
            clock6ViewModel = new ViewModelSwitchingProvider<>(appComponent, 9);
            clock7ViewModel = new ViewModelSwitchingProvider<>(appComponent, 10);
            clock8MinimalViewModel = new ViewModelSwitchingProvider<>(appComponent, 11);
            clock9RomanViewModel = new ViewModelSwitchingProvider<>(appComponent, 12);
            inAppViewModel = new ViewModelSwitchingProvider<>(appComponent, 13);
            screenSaverViewModel = new ViewModelSwitchingProvider<>(appComponent, 14);
        }

        @Override
        public final Map<String, Provider<ViewModel>> getHiltViewModelMap() {
            // The 15 in the builder below is the number of put() calls that follow.
            // Keys are fully qualified class names and must be the same strings listed in
            // ActivityInjectorImpl.getHiltInternalFactoryFactory().
            MapBuilder builder = MapBuilder.newMapBuilder(15);
            // Each value is the provider field set in the constructor, so every call returns a new
            // map over the same fifteen provider objects.
            builder.put("com.prilavex.musicclock.viewmodels.ChangePositionViewModel", changePositionViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock0ViewModel", clock0ViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock10ViewModel", clock10ViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock11ViewModel", clock11ViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock1ViewModel", clock1ViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock2DigitalViewModel", clock2DigitalViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock3ViewModel", clock3ViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock4ViewModel", clock4ViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock5ViewModel", clock5ViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock6ViewModel", clock6ViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock7ViewModel", clock7ViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock8MinimalViewModel", clock8MinimalViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.Clock9RomanViewModel", clock9RomanViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.InAppViewModel", inAppViewModel);
            builder.put("com.prilavex.musicclock.viewmodels.ScreenSaverViewModel", screenSaverViewModel);
            // The fifteen puts match the size given to newMapBuilder above; adding an entry means
            // raising that number and adding the field, the constructor id and the switch case.
            return builder.build();
        }
    }

    /**
     * Builder for the view-model factories, created new by
     * ActivityInjectorImpl.getHiltInternalFactoryFactory(). The saved-state handle must be
     * supplied before build().
     */
    public static final class SavedStateHandleHolder
            implements ViewModelComponentBuilder {

        /**
         * Both component fields are passed to ViewModelFactories in build().
         */
        public final AppComponent.AppComponentImpl appComponent;
        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;
        /**
         * Null until savedStateHandle(...) is called. build() checks it, but ViewModelFactories
         * does not receive it.
         */
        public SavedStateHandle savedStateHandle;

        public SavedStateHandleHolder(
                AppComponent.AppComponentImpl appComponent,
                AppComponent.ActivityRetainedComponentImpl retainedComponent
        ) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
        }

        @Override
        public final SavedStateHandleHolder savedStateHandle(SavedStateHandle handle) {
            // A null handle throws NullPointerException here, before the field changes.
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            // Returns this builder, so the setter can be chained into build().
            return this;
        }

        @Override
        public final ViewModelFactories build() {
            // Throws IllegalStateException if savedStateHandle(...) was never called.
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            return new ViewModelFactories(appComponent, retainedComponent);
        }
    }

    /**
     * Root of the graph. It owns the two modules and one provider field per injectable type, and
     * its inject methods set repository or settings fields on widgets and the boot receiver. Child
     * components reach every shared object only through these fields.
     */
    public static final class AppComponentImpl
            extends AppComponentImplBase {

        /**
         * The same object as this. It is given to every provider and child builder so they can
         * read the provider fields.
         */
        public final AppComponent.AppComponentImpl self = this;

        /**
         * Stored and passed to initialize, but no provider case in this class reads it.
         */
        public final AppModule appModule;
        /**
         * Supplies the Context and Application for every case that needs Android resources or the
         * application object.
         */
        public final ApplicationContextModule applicationModule;

        /**
         * All twenty-five provider fields are assigned once, in initialize, and never reassigned
         * in this class.
         */
        public Provider<SharedPreferences> sharedPreferencesProvider;
        public Provider<PreferenceStore> preferenceStoreProvider;
        public Provider<WatchSettings> watchSettingsProvider;
        public Provider<AppReviewManager> appReviewManagerProvider;
        public Provider<AdConfig> adConfigProvider;
        public Provider<AdManager> adManagerProvider;
        public Provider<SpeakManager> speakManagerProvider;
        public Provider<TypefaceProvider> typefaceProvider;
        public Provider<HandDrawer> handDrawerProvider;
        public Provider<ClockUtil> clockUtilProvider;
        public Provider<TickFaceRenderer> tickFaceRendererProvider;
        public Provider<DotFaceRenderer> dotFaceRendererProvider;
        public Provider<DigitalFaceRenderer> digitalFaceRendererProvider;
        public Provider<RoundTickDialRenderer> roundTickDialRendererProvider;
        public Provider<SquareTickDialRenderer> squareTickDialRendererProvider;
        public Provider<NumeralDialRenderer> numeralDialRendererProvider;
        public Provider<MarkedDialPainter> markedDialPainterProvider;
        public Provider<TickDialPainter> tickDialPainterProvider;
        public Provider<InfoFacePainter> infoFacePainterProvider;
        public Provider<LabeledDialPainter> labeledDialPainterProvider;
        public Provider<ArcFaceRenderer> arcFaceRendererProvider;
        public Provider<MinimalFaceRenderer> minimalFaceRendererProvider;
        /**
         * The main dependency of nearly every inject method and view model. Its case calls twenty
         * other providers in turn.
         */
        public Provider<CommonRepository> commonRepositoryProvider;
        /**
         * Read only in injectMainActivity, which discards the result. Its case needs the module's
         * context to be an AppMusicClock.
         */
        public Provider<AppOpenManager> appOpenManagerProvider;
        /**
         * Typed as IapManager, while case 24 builds a BillingManager for it.
         */
        public Provider<IapManager> inAppProvider;

        public AppComponentImpl(
                AppModule appModule,
                ApplicationContextModule applicationModule) {

            this.appModule = appModule;
            this.applicationModule = applicationModule;

            // Must finish before any provider get(), because the switch cases read the fields
            // assigned here; a field still null at that point would throw NullPointerException
            // inside a case.
            initialize(appModule, applicationModule);
        }

        /**
         * The switch cases look dependencies up through these fields when get() runs, not here, so
         * the ids must match the cases. For example, the repository case is id 3, so
         * commonRepositoryProvider gets 3 even though it is assigned near the end. Neither module
         * parameter is used in this method.
         */
        private void initialize(final AppModule appModule,
                                final ApplicationContextModule applicationModule) {
            // These three form a chain: id 0 (settings) calls id 1 (store), which calls id 2
            // (shared preferences).
            this.sharedPreferencesProvider = SwitchingProviderFactory.create(self, 2);
            this.preferenceStoreProvider = SwitchingProviderFactory.create(self, 1);
            this.watchSettingsProvider = SwitchingProviderFactory.create(self, 0);
            this.appReviewManagerProvider = SwitchingProviderFactory.create(self, 4);
            this.adConfigProvider = SwitchingProviderFactory.create(self, 6);
            this.adManagerProvider = SwitchingProviderFactory.create(self, 5);
            this.speakManagerProvider = SwitchingProviderFactory.create(self, 7);
            this.typefaceProvider = SwitchingProviderFactory.create(self, 8);
            this.handDrawerProvider = SwitchingProviderFactory.create(self, 9);
            this.clockUtilProvider = SwitchingProviderFactory.create(self, 10);
            this.tickFaceRendererProvider = SwitchingProviderFactory.create(self, 11);
            this.dotFaceRendererProvider = SwitchingProviderFactory.create(self, 12);
            this.digitalFaceRendererProvider = SwitchingProviderFactory.create(self, 13);
            this.roundTickDialRendererProvider = SwitchingProviderFactory.create(self, 14);
            this.squareTickDialRendererProvider = SwitchingProviderFactory.create(self, 15);
            this.numeralDialRendererProvider = SwitchingProviderFactory.create(self, 16);
            this.markedDialPainterProvider = SwitchingProviderFactory.create(self, 17);
            this.tickDialPainterProvider = SwitchingProviderFactory.create(self, 18);
            this.infoFacePainterProvider = SwitchingProviderFactory.create(self, 19);
            this.labeledDialPainterProvider = SwitchingProviderFactory.create(self, 20);
            this.arcFaceRendererProvider = SwitchingProviderFactory.create(self, 21);
            this.minimalFaceRendererProvider = SwitchingProviderFactory.create(self, 22);
            this.commonRepositoryProvider = SwitchingProviderFactory.create(self, 3);
            this.appOpenManagerProvider = SwitchingProviderFactory.create(self, 23);
            this.inAppProvider = SwitchingProviderFactory.create(self, 24);
        }

        /**
         * The boot receiver gets settings, not the repository, so only cases 0, 1 and 2 are run
         * for it.
         */
        @Override
        public final void injectBootCompleteReceiver(BootCompleteReceiver receiver) {
            receiver.watchSettings = watchSettingsProvider.get();
        }

        /**
         * Each call creates a builder bound to this root. Its build() creates a new retained
         * component each time, so retained state belongs to each built component rather than being
         * shared.
         */
        @Override
        public final ActivityRetainedBuilder retainedComponentBuilder() {
            return new ActivityRetainedBuilder(self);
        }

        /**
         * Returns a new service builder; the service must be set before build().
         */
        @Override
        public final ServiceComponentImpl serviceComponentBuilder() {
            return new ServiceComponentImpl(self);
        }

        /**
         * The twelve widget methods from here to the Clock9RomanWidget overload each do the same
         * single assignment from the repository provider.
         */
        @Override
        public final void inject(Clock0Widget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock10Widget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock11Widget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock1Widget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock2DigitalWidget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock3Widget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock4Widget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock5Widget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock6Widget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock7Widget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock8MinimalWidget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        @Override
        public final void inject(Clock9RomanWidget widget) {
            widget.commonRepository = commonRepositoryProvider.get();
        }

        /**
         * Always an empty set, so no entry disables Hilt's fragment getContext() fix.
         */
        @Override
        public final Set<Boolean> getDisableFragmentGetContextFix() {
            return Collections.emptySet();
        }

        /**
         * Empty: the application object gets no fields from the graph.
         */
        @Override
        public final void injectAppMusicClock() {

        }

        /**
         * Maps each id from 0 to 24 to one constructor call. Each case builds a new object on
         * every get(). Whether callers share one instance depends on what
         * SwitchingProviderFactory.create returns in initialize.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            public final AppComponent.AppComponentImpl appComponent;
            public final int id;

            /**
             * Takes the root so that cases can reach the other providers and the context module at
             * call time.
             */
            public SwitchingProvider(AppComponent.AppComponentImpl appComponent, int id) {
                this.appComponent = appComponent;
                this.id = id;
            }

            /**
             * Resolves dependencies depth-first through the root's provider fields, so a cycle
             * among cases would recurse without end. For example, id 11 calls id 0, which calls id
             * 1, which calls id 2; each finishes before the outer constructor runs. Ids outside 0
             * to 24 throw AssertionError carrying the id.
             */
            @SuppressWarnings("unchecked")
            @Override
            public final T get() {
                switch (id) {
                    case 0: { // config.WatchSettings
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule);
                        // Throws NullPointerException if the module returns no context, before the
                        // preference store is asked for.
                        Preconditions.checkNotNullFromProvides(context);
                        PreferenceStore preferenceStore = appComponent.preferenceStoreProvider.get();
                        return (T) new WatchSettings(context, preferenceStore);
                    }
                    case 1: { // preferences.PreferenceStore
                        // A SharedPreferenceStore is built over this object and returned where a
                        // PreferenceStore is requested.
                        SharedPreferences preferences = appComponent.sharedPreferencesProvider.get();
                        return (T) new SharedPreferenceStore(preferences);
                    }
                    case 2: { // android.content.SharedPreferences
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule);
                        Preconditions.checkNotNullFromProvides(context);
                        // The file is named after the package and opened in private mode.
                        // Every consumer of this provider therefore reads and writes the same
                        // private preferences file.
                        return (T) context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    }
                    // The arguments follow the CommonRepository constructor and are evaluated left
                    // to right, so the review manager is fetched first and the minimal renderer
                    // last. Settings are asked for directly here and again inside the speak
                    // manager, hand drawer and each renderer case.
                    case 3:
                        return (T) new CommonRepository(
                                appComponent.appReviewManagerProvider.get(),
                                appComponent.adManagerProvider.get(),
                                appComponent.preferenceStoreProvider.get(),
                                appComponent.watchSettingsProvider.get(),
                                appComponent.speakManagerProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get(),
                                appComponent.clockUtilProvider.get(),
                                appComponent.tickFaceRendererProvider.get(),
                                appComponent.dotFaceRendererProvider.get(),
                                appComponent.digitalFaceRendererProvider.get(),
                                appComponent.roundTickDialRendererProvider.get(),
                                appComponent.squareTickDialRendererProvider.get(),
                                appComponent.numeralDialRendererProvider.get(),
                                appComponent.markedDialPainterProvider.get(),
                                appComponent.tickDialPainterProvider.get(),
                                appComponent.infoFacePainterProvider.get(),
                                appComponent.labeledDialPainterProvider.get(),
                                appComponent.arcFaceRendererProvider.get(),
                                appComponent.minimalFaceRendererProvider.get()
                        );
                    case 4: { // review.AppReviewManager
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule);
                        Preconditions.checkNotNullFromProvides(context);
                        // Needs only the context and calls no other provider.
                        return (T) new AppReviewManager(context);
                    }
                    case 5: { // app.ads.AdManager
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule);
                        Preconditions.checkNotNullFromProvides(context);
                        // Comes from id 6, the same provider the app-open manager uses, so both
                        // read their configuration from one case.
                        AdConfig adConfig = appComponent.adConfigProvider.get();
                        return (T) new AdManager(context, adConfig);
                    }
                    case 6: { // adconfig.AdConfig
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule);
                        Preconditions.checkNotNullFromProvides(context);
                        // Two colours and two drawables are read from the app's resources each
                        // time this case runs.
                        int black = ContextCompat.getColor(context, R.color.color_black);
                        int white = ContextCompat.getColor(context, R.color.color_white);
                        Drawable buttonBackground = ContextCompat.getDrawable(context, R.drawable.bg_ads_button);
                        Drawable background = ContextCompat.getDrawable(context, R.drawable.bg_ads);
                        // Passes four unit strings, the two colours and the two drawables, in that
                        // order.
                        return (T) new AdConfig("YOUR_AD_UNIT_ID_1",
                                "YOUR_AD_UNIT_ID_2", "YOUR_AD_UNIT_ID_3",
                                "YOUR_AD_UNIT_ID_4", black, white, buttonBackground, background);
                    }
                    case 7: { // util.SpeakManager
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule);
                        Preconditions.checkNotNullFromProvides(context);
                        // SpeakManager takes the context and the settings object from id 0.
                        WatchSettings settings = appComponent.watchSettingsProvider.get();
                        return (T) new SpeakManager(context, settings);
                    }
                    case 8: { // util.TypefaceProvider
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule);
                        Preconditions.checkNotNullFromProvides(context);
                        return (T) new TypefaceProvider(context);
                    }
                    case 9: { // app.clockface.HandDrawer
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule);
                        Preconditions.checkNotNullFromProvides(context);
                        // Because HandDrawer needs settings, every face case that takes a hand
                        // drawer reaches id 0 twice: once directly and once through this case.
                        WatchSettings settings = appComponent.watchSettingsProvider.get();
                        return (T) new HandDrawer(context, settings);
                    }
                    case 10: // util.ClockUtil
                        // The only case with no dependencies.
                        return (T) new ClockUtil();
                    case 11: // app.clockface.TickFaceRenderer
                        // Cases 11 to 22, except 20, take settings, the typeface provider and the
                        // hand drawer in that order.
                        return (T) new TickFaceRenderer(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 12: // app.clockface.DotFaceRenderer
                        return (T) new DotFaceRenderer(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 13: // app.clockface.DigitalFaceRenderer
                        return (T) new DigitalFaceRenderer(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 14: // app.clockface.RoundTickDialRenderer
                        return (T) new RoundTickDialRenderer(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 15: // app.clockface.SquareTickDialRenderer
                        return (T) new SquareTickDialRenderer(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 16: // app.clockface.NumeralDialRenderer
                        return (T) new NumeralDialRenderer(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 17: // app.clockface.MarkedDialPainter
                        return (T) new MarkedDialPainter(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 18: // app.clockface.TickDialPainter
                        return (T) new TickDialPainter(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 19: // app.clockface.InfoFacePainter
                        return (T) new InfoFacePainter(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 20: // app.clockface.LabeledDialPainter
                        // Unlike the other face cases, takes no typeface provider.
                        return (T) new LabeledDialPainter(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 21: // app.clockface.ArcFaceRenderer
                        return (T) new ArcFaceRenderer(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 22: // app.clockface.MinimalFaceRenderer
                        return (T) new MinimalFaceRenderer(
                                appComponent.watchSettingsProvider.get(),
                                appComponent.typefaceProvider.get(),
                                appComponent.handDrawerProvider.get()
                        );
                    case 23: { // com.prilavex.ads.AppOpenManager
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule);
                        Preconditions.checkNotNullFromProvides(context);
                        // The same shared-preferences provider that backs PreferenceStore, so both
                        // read one preferences file.
                        SharedPreferences preferences = appComponent.sharedPreferencesProvider.get();
                        AdConfig adConfig = appComponent.adConfigProvider.get();
                        // The cast throws ClassCastException unless the module's context is the
                        // AppMusicClock application itself. A plain or wrapped context supplied to
                        // ApplicationContextModule would fail here.
                        AppMusicClock app = (AppMusicClock) context;
                        // Only activities named in this list are passed to the app-open manager.
                        // The entry is the simple class name, not a qualified one.
                        // Copied into an ArrayList because the AppOpenManager constructor takes
                        // that type.
                        ArrayList<String> activities = new ArrayList<>(Arrays.asList("MainActivity"));
                        // Passes the application, ad config, preferences and activity list in that
                        // order.
                        return (T) new AppOpenManager(app, adConfig, preferences, activities);
                    }
                    // Serves inAppProvider. Builds a one-entry product list and a BillingConfig
                    // from it, then a BillingManager with the context; it calls no other provider.
                    case 24: {
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule);
                        Preconditions.checkNotNullFromProvides(context);
                        ArrayList<String> list = new ArrayList<>();
                        list.add("com.prilavex.musicclock.tendoller");
                        BillingConfig billingConfig = new BillingConfig(false, 1, list);
                        // The unchecked cast defers any type check to callers: code that reads
                        // inAppProvider as an IapManager relies on BillingManager being one.
                        return (T) new BillingManager(context, billingConfig);
                    }
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Builder for the service injector. The service is required but not passed on, because
     * ServiceInjector reads only the root providers.
     */
    public static final class ServiceComponentImpl implements ServiceComponentBuilder {

        public final AppComponent.AppComponentImpl appComponent;
        public Service service;

        public ServiceComponentImpl(AppComponent.AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public final ServiceComponentImpl service(Service service) {
            // A null service throws NullPointerException here.
            this.service = Preconditions.checkNotNull(service);
            return this;
        }

        @Override
        public final ServiceInjector build() {
            // Throws IllegalStateException if service(...) was never called.
            Preconditions.checkBuilderRequirement(service, Service.class);
            return new ServiceInjector(appComponent);
        }
    }

    /**
     * Component for one retained activity lifetime, built new on each call to
     * ActivityRetainedBuilder.build(). It owns the memoised lifecycle and creates activity
     * builders bound to both itself and the root.
     */
    public static final class ActivityRetainedComponentImpl
            extends ActivityRetainedComponentBase {

        /**
         * The same object as this; passed to each activity builder so its injector knows this
         * retained component.
         */
        public final ActivityRetainedComponentImpl self = this;
        public final AppComponent.AppComponentImpl appComponent;
        /**
         * Assigned only in the constructor here, although the field is not final.
         */
        public Provider<ActivityRetainedLifecycle> lifecycleProvider;

        public ActivityRetainedComponentImpl(
                AppComponent.AppComponentImpl appComponent) {
            this.appComponent = appComponent;

            // Wrapped in DoubleCheck, like the application providers, so that
            // getActivityRetainedLifecycle() keeps returning the same lifecycle for this component.
            this.lifecycleProvider =
                    DoubleCheck.provider(new ProviderInstanceFactory<ActivityRetainedLifecycle>());
        }

        @Override
        public final ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return lifecycleProvider.get();
        }

        @Override
        public final AppComponent.ActivityComponentImpl activityComponentBuilder() {
            // Returns a new builder per call, and each activity injector built from it shares this
            // retained component.
            return new AppComponent.ActivityComponentImpl(appComponent, self);
        }

        public static final class ProviderInstanceFactory<T> implements Provider<T> {
            @SuppressWarnings("unchecked")
            @Override
            public final T get() {
                // A new instance per get(). Reuse comes only from the DoubleCheck wrapping in
                // the constructor.
                return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
            }
        }
    }

    /**
     * Builder for view injectors. Only the root is kept; the retained component and the activity
     * injector passed in are dropped.
     */
    public static final class ViewComponentImpl implements ViewComponentBuilder {

        /**
         * Set by view(View), the view being injected.
         */
        public View view;

        public final AppComponent.AppComponentImpl appComponent;

        public ViewComponentImpl(
                AppComponent.AppComponentImpl appComponent,
                AppComponent.ActivityRetainedComponentImpl retainedComponent,
                AppComponent.ActivityInjectorImpl activityInjector) {
            this.appComponent = appComponent;
        }

        @Override
        public final ViewComponentImpl view(View view) {
            // A null view throws NullPointerException here.
            this.view = Preconditions.checkNotNull(view);
            return this;
        }

        @Override
        public final ViewInjector build() {
            // Throws IllegalStateException if view(...) was never called. The view itself is not
            // handed to ViewInjector.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewInjector(appComponent);
        }
    }

    /**
     * Builder for fragment injectors. It keeps the activity injector so a fragment's view-model
     * factory comes from its host activity.
     */
    public static final class FragmentComponentImpl implements FragmentComponentBuilder {

        public final AppComponent.AppComponentImpl appComponent;

        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;

        public final AppComponent.ActivityInjectorImpl activityInjector;
        public Fragment fragment;

        public FragmentComponentImpl(
                AppComponent.AppComponentImpl appComponent,
                AppComponent.ActivityRetainedComponentImpl retainedComponent,
                AppComponent.ActivityInjectorImpl activityInjector) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
            this.activityInjector = activityInjector;
        }

        @Override
        public final FragmentComponentImpl fragment(Fragment fragment) {
            // A null fragment throws NullPointerException here.
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public final FragmentInjectorImpl build() {
            // Throws IllegalStateException if fragment(...) was never called. The fragment is only
            // checked, not passed on.
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentInjectorImpl(appComponent, retainedComponent, activityInjector);
        }
    }

    /**
     * Builder for activity injectors, created by
     * ActivityRetainedComponentImpl.activityComponentBuilder(). The activity is required but only
     * checked, not given to the injector.
     */
    public static final class ActivityComponentImpl implements ActivityComponentBuilder {

        public final AppComponent.AppComponentImpl appComponent;
        public final AppComponent.ActivityRetainedComponentImpl retainedComponent;
        public Activity activity;

        public ActivityComponentImpl(
                AppComponent.AppComponentImpl appComponent,
                AppComponent.ActivityRetainedComponentImpl retainedComponent) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
        }

        @Override
        public final ActivityComponentImpl activity(Activity activity) {
            // A null activity throws NullPointerException here.
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public final ActivityInjectorImpl build() {
            // Throws IllegalStateException if activity(...) was never called.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityInjectorImpl(appComponent, retainedComponent);
        }
    }

    /**
     * Binds retained-component creation to one root. build() may be called repeatedly and returns
     * a new component each time.
     */
    public static final class ActivityRetainedBuilder implements ActivityRetainedComponentBuilder {

        public final AppComponent.AppComponentImpl appComponent;

        public ActivityRetainedBuilder(AppComponent.AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public final ActivityRetainedComponentImpl build() {
            return new ActivityRetainedComponentImpl(appComponent);
        }
    }

    /**
     * Collects the two modules for the root. Calling build() twice on one builder returns two
     * separate roots, each with its own provider fields.
     */
    public static final class AppComponentBuilder {

        public AppModule appModule;

        public ApplicationContextModule applicationModule;

        /**
         * Returns void, so calls cannot be chained. A null argument is accepted here and rejected
         * only when build() runs its requirement check.
         */
        public final void applicationModule(ApplicationContextModule applicationModule) {
            this.applicationModule = applicationModule;
        }

        /**
         * appModule has no setter here, so it is always the default new AppModule() unless the
         * field is assigned directly. applicationModule has no default and is passed to checkBuilderRequirement
         * before the graph is built.
         */
        public final AppComponentImpl build() {
            // Stores the default in the builder itself, so a later build() reuses the same
            // AppModule instance.
            if (appModule == null) {
                this.appModule = new AppModule();
            }
            // Throws IllegalStateException when no context module was set, before any component is
            // created.
            Preconditions.checkBuilderRequirement(applicationModule, ApplicationContextModule.class);
            // The constructor runs initialize, so the returned component's provider fields are all
            // assigned.
            return new AppComponentImpl(appModule, applicationModule);
        }
    }
}
