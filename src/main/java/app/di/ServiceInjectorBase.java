/*
 * Declares the service-level component: one abstract inject method per clock wallpaper service,
 * plus the shared widget and screen saver service. Each method takes the concrete service type, so
 * the caller passes the service already cast. Unlike the activity and fragment components, it
 * extends no entry points.
 */
package app.di;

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

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The service component and the injection of each service.
 */
public abstract class ServiceInjectorBase implements ServiceComponent, GeneratedComponent {

    /**
     * The twelve clock services use the same numbering as the widgets and widget configuration
     * screens, including the Digital, Minimal and Roman suffixes on 2, 8 and 9.
     */
    public abstract void injectClock0Service(Clock0Service service);

    public abstract void injectClock1Service(Clock1Service service);

    public abstract void injectClock2DigitalService(Clock2DigitalService service);

    public abstract void injectClock3Service(Clock3Service service);

    public abstract void injectClock4Service(Clock4Service service);

    public abstract void injectClock5Service(Clock5Service service);

    public abstract void injectClock6Service(Clock6Service service);

    public abstract void injectClock7Service(Clock7Service service);

    public abstract void injectClock8MinimalService(Clock8MinimalService service);

    public abstract void injectClock9RomanService(Clock9RomanService service);

    public abstract void injectClock10Service(Clock10Service service);

    public abstract void injectClock11Service(Clock11Service service);

    /**
     * The only service here that is not one of the numbered clocks.
     */
    public abstract void injectWidgetAndScreenSaverService(WidgetAndScreenSaverService service);
}
