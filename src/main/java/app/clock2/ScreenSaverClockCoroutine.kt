/*
 * Until the scope is cancelled, redraws the screen-saver clock into the view model's offscreen
 * bitmap once per tick and posts the bitmap to observers. No frame is drawn while canvas is null.
 */
package app.clock2

import app.callbacks.WidgetUtils
import app.timing.awaitNextTick
import com.prilavex.musicclock.viewmodels.ScreenSaverViewModel
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class ScreenSaverClockCoroutine(private val viewModel: ScreenSaverViewModel) {
    suspend fun start(scope: CoroutineScope) {
        while (scope.isActive) {
            // An exception in one frame is swallowed, so the loop keeps ticking.
            runCatching {
                viewModel.run {
                    canvas?.let {
                        val clockDefaultSize = clockSize
                        // This local clockSize shadows the view model's own; the scaled value, not
                        // the default, is used for the centre and for drawing.
                        val clockSize = WidgetUtils.computeScaledOddSize(clockDefaultSize, clockWidget.widgetDraw)
                        val widgetDraw = clockWidget.widgetDraw
                        val clockCenterX = WidgetUtils.getClockCenterX(it, clockSize, widgetDraw)
                        val clockCenterY = WidgetUtils.getClockCenterY(it, clockSize, widgetDraw)
                        val calendar = Calendar.getInstance()
                        ScreenSaverViewModel.drawFrame(this, calendar, clockSize, clockCenterX, clockCenterY, widgetDraw.clockStyle)
                        mutableBitmap.postValue(offscreenBitmap)
                    }
                }
            }
            awaitNextTick()
        }
    }
}
