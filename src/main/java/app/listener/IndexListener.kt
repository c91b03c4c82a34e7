package app.listener

/**
 * Told the request code of an interstitial ad once the ad is over, or at once when none is shown.
 */
interface IndexListener {
    fun onIndexChanged(index: Int)
}
