/*
 * Injects each clock wallpaper service from the Hilt service component before WallpaperService
 * runs its own setup. onCreate gets this service's generated component through a
 * ServiceComponentManager and casts it to ServiceInjectorBase. It then picks the inject method
 * that matches the runtime subclass. Only after that does it call super.onCreate.
 */
package wallpaper

import android.service.wallpaper.WallpaperService
import app.di.ServiceInjectorBase
import com.prilavex.musicclock.service.Clock0Service
import com.prilavex.musicclock.service.Clock10Service
import com.prilavex.musicclock.service.Clock11Service
import com.prilavex.musicclock.service.Clock1Service
import com.prilavex.musicclock.service.Clock2DigitalService
import com.prilavex.musicclock.service.Clock3Service
import com.prilavex.musicclock.service.Clock4Service
import com.prilavex.musicclock.service.Clock5Service
import com.prilavex.musicclock.service.Clock6Service
import com.prilavex.musicclock.service.Clock7Service
import com.prilavex.musicclock.service.Clock8MinimalService
import com.prilavex.musicclock.service.Clock9RomanService
import dagger.hilt.android.internal.managers.ServiceComponentManager

/**
 * Parent of the twelve clock wallpaper services: as Hilt's generated service parents do, it has
 * AppComponent's service component inject the service before the service starts.
 */
abstract class BaseClockService : WallpaperService() {

    override fun onCreate() {
        // The cast throws ClassCastException if the generated component does not implement
        // ServiceInjectorBase, so a wrongly built graph fails here, at service creation.
        val injector = ServiceComponentManager(this).generatedComponent() as ServiceInjectorBase
        // A when statement with no else: a subclass matching none of the twelve branches is left
        // uninjected and still reaches super.onCreate.
        when (this) {
            is Clock0Service -> injector.injectClock0Service(this)
            is Clock1Service -> injector.injectClock1Service(this)
            is Clock2DigitalService -> injector.injectClock2DigitalService(this)
            is Clock3Service -> injector.injectClock3Service(this)
            is Clock4Service -> injector.injectClock4Service(this)
            is Clock5Service -> injector.injectClock5Service(this)
            is Clock6Service -> injector.injectClock6Service(this)
            is Clock7Service -> injector.injectClock7Service(this)
            is Clock8MinimalService -> injector.injectClock8MinimalService(this)
            is Clock9RomanService -> injector.injectClock9RomanService(this)
            is Clock10Service -> injector.injectClock10Service(this)
            is Clock11Service -> injector.injectClock11Service(this)
        }
        // Runs after injection, so anything the parent's onCreate sets off already finds the
        // service's fields filled.
        super.onCreate()
    }
}
