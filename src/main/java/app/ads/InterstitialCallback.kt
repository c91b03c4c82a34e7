/*
 * Once the interstitial is dismissed or fails to show, passes AdManager's stored requestCode to
 * its listener and clears the cached ad.
 */
package app.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialCallback(private val adManager: AdManager) : FullScreenContentCallback() {
    private fun adEnded() {
        adManager.listener?.onIndexChanged(adManager.requestCode)
        adManager.interstitialAd = null
        adManager.loadInterstitial()
    }

    override fun onAdDismissedFullScreenContent() {
        adEnded()
    }

    /**
     * Unlike dismissal, no reload starts here; the next showInterstitial call finds no ad and
     * starts one.
     */
    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        adManager.listener?.onIndexChanged(adManager.requestCode)
        adManager.interstitialAd = null
    }
}
