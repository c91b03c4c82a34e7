/*
 * Full-screen callback for an app-open ad: it tracks visibility in AppOpenManager's shared
 * showingAd flag and, on dismissal, drops the used ad, preloads the next and records the time.
 */
package app.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.prilavex.ads.AppOpenManager

class AppOpenCallback(private val appOpenManager: AppOpenManager) :
    FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        appOpenManager.appOpenAd = null
        AppOpenManager.showingAd = false
        appOpenManager.loadAd()
        appOpenManager.appOpenShowTime = System.currentTimeMillis()
    }

    /**
     * A failed show changes neither appOpenAd nor showingAd.
     */
    override fun onAdFailedToShowFullScreenContent(error: AdError) {}
    override fun onAdShowedFullScreenContent() {
        AppOpenManager.showingAd = true
    }
}
