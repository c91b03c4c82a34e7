package com.prilavex.musicclock.widget

import com.romainpiel.shimmer.Shimmer
import com.romainpiel.shimmer.ShimmerTextView

/**
 * Runs the shimmer animation of the screen saver's label until [cleanup].
 */
class ClockAnimationController {
    private val shimmer = Shimmer()

    fun setupShimmerEffect(view: ShimmerTextView) {
        shimmer.start(view)
    }

    fun cleanup() {
        // Call this when the label goes away, or the shimmer keeps animating the view.
        shimmer.cancel()
    }
}
