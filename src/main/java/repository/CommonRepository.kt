/*
 * Bundles the injected services, the settings and the twelve clock-face renderers into one object
 * handed to screens, services and widgets. Apart from powerManager, fetched once at construction,
 * it keeps no state of its own: values backed by settings are read from preferences on each
 * access.
 */
package repository

import android.content.Context
import android.os.PowerManager
import app.ads.AdManager
import app.clockface.ArcFaceRenderer
import app.clockface.DigitalFaceRenderer
import app.clockface.DotFaceRenderer
import app.clockface.HandDrawer
import app.clockface.InfoFacePainter
import app.clockface.LabeledDialPainter
import app.clockface.MarkedDialPainter
import app.clockface.MinimalFaceRenderer
import app.clockface.NumeralDialRenderer
import app.clockface.RoundTickDialRenderer
import app.clockface.SquareTickDialRenderer
import app.clockface.TickDialPainter
import app.clockface.TickFaceRenderer
import config.WatchSettings
import preferences.PreferenceStore
import review.AppReviewManager
import util.ClockUtil
import util.SpeakManager
import util.TypefaceProvider

/**
 * The shared state every screen, service and widget reads. The faces are in clock order 0..11.
 */
class CommonRepository(
    val reviewManager: AppReviewManager,
    val adManager: AdManager,
    val preferences: PreferenceStore,
    val settings: WatchSettings,
    val speakManager: SpeakManager,
    val fontManager: TypefaceProvider,
    handDrawer: HandDrawer,
    val bitmapDrawer: ClockUtil,
    val clock0: TickFaceRenderer,
    val clock1: DotFaceRenderer,
    val clock2: DigitalFaceRenderer,
    val clock3: RoundTickDialRenderer,
    val clock4: SquareTickDialRenderer,
    val clock5: NumeralDialRenderer,
    val clock6: MarkedDialPainter,
    val clock7: TickDialPainter,
    val clock8: InfoFacePainter,
    val clock9: LabeledDialPainter,
    val clock10: ArcFaceRenderer,
    val clock11: MinimalFaceRenderer
) {
    /**
     * Looked up once through the review manager's context when the repository is built; the cast
     * assumes the service is present.
     */
    val powerManager: PowerManager =
        reviewManager.context.getSystemService(Context.POWER_SERVICE) as PowerManager

    /** The Pro purchase flag (preference key "appPurchase"). */
    fun isPurchased(): Boolean = preferences.isPurchased()

    /**
     * Reads the vertical offset live on every access, so it follows the latest saved value; the
     * horizontal offset is not part of it.
     */
    val clockPosition: Int
        get() = settings.verticalOffset
}
