package timing

import kotlinx.coroutines.delay

/**
 * The pause a frame loop takes between two frames: until the next whole second, when the second
 * hand moves. The loop's cancellation takes effect here.
 */
suspend fun waitForNextTick() = delay(1000 - System.currentTimeMillis() % 1000)
