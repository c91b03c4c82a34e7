/*
 * Until the scope is cancelled, posts 1 to the view model's position once per tick; postValue lets
 * this loop run off the main thread.
 */
package app.clock2

import app.timing.awaitNextTick
import com.prilavex.musicclock.viewmodels.ChangePositionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class ChangePositionClockCoroutine(private val viewModel: ChangePositionViewModel) {
    suspend fun start(scope: CoroutineScope) {
        while (scope.isActive) {
            viewModel.mutablePosition.postValue(1)
            awaitNextTick()
        }
    }
}
