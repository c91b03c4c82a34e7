/*
 * Int callback that ignores its value and only schedules a redraw of the clock view.
 */
package app.callbacks

import com.prilavex.musicclock.ui.ChangePositionActivity

//Invalidate the clock
class ClockInvalidator(val activity: ChangePositionActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.binding.clockView.invalidate()
    }
}
