/*
 * Wraps the Google Mobile Ads SDK for three formats: adaptive banners and native ads placed into a
 * caller's FrameLayout, and one cached interstitial. The SDK is initialized as soon as an instance
 * is built. loadInterstitial stores a loaded ad in interstitialAd and attaches an
 * InterstitialCallback. showInterstitial then records requestCode and either shows that ad or
 * notifies the listener at once. The callback notifies the listener after the ad closes and clears
 * the cached ad. Public methods are @Synchronized on the instance, while SDK callbacks assign
 * interstitialAd directly.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import adconfig.AdConfig
import app.listener.IndexListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdView
import com.prilavex.musicclock.R

class AdManager(val context: Context, private val adConfig: AdConfig) {

    /**
     * Replaces the container's contents only once a banner has loaded, so a failed load leaves the
     * old contents in place; with a null layout the ad loads but is never attached.
     */
    class BannerAdListener(private val layout: FrameLayout?, private val view: AdView) :
        AdListener() {
        override fun onAdLoaded() {
            layout?.let {
                it.removeAllViews()
                it.addView(view)
            }
        }
    }

    class NativeAdFailListener(private val layout: FrameLayout) :
        AdListener() {
        /**
         * Hides the whole container; the success path in loadNativeAd makes it visible again.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            layout.visibility = View.GONE
        }
    }

    /**
     * Fixed at 1, so every mode check below takes its ad-showing branch.
     */
    val mode: Int = 1

    var listener: IndexListener? = null
    /**
     * Last code passed to showInterstitial, read back by InterstitialCallback so the listener gets
     * the same code after the ad closes; -1 before the first call.
     */
    var requestCode: Int = -1
    var interstitialAd: InterstitialAd? = null
    val hasInterstitial: Boolean
        get() = interstitialAd != null

    init {
        MobileAds.initialize(context)
    }

    @Synchronized
    fun loadBanner(layout: FrameLayout?) {
        // Any exception from sizing or AdView setup is swallowed, leaving the layout untouched
        // with no error reported.
        runCatching {
            val displayMetrics = Resources.getSystem().displayMetrics
            // Width of the whole display in dp, truncated: 1080 px at density 2.625 gives 411.43,
            // which becomes 411.
            val adWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()

            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)

            val adView = AdView(context)
            adView.setAdSize(adSize)

            // Falls back to Google's test ad unit when none is configured
            val adUnitCode = adConfig.bannerAdUnitId.ifEmpty {
                "ca-app-pub-3940256099942544/6300978111"
            }
            adView.setAdUnitId(adUnitCode)

            val adRequest = AdRequest.Builder().build()

            adView.loadAd(adRequest)

            adView.setAdListener(BannerAdListener(layout, adView))
        }
    }

    @Synchronized
    fun showBannerIfEnabled(layout: FrameLayout?) {
        if (mode == 1) {
            loadBanner(layout)
        }
    }

    @Synchronized
    fun loadNativeAd(layout: FrameLayout?) {
        // A null layout does nothing, unlike loadBanner, which still loads an ad.
        layout?.let {
            runCatching {
                val inflater = LayoutInflater.from(layout.context)
                // Not attached yet (attachToRoot is false); the cast throws unless the inflated
                // root is a NativeAdView, and runCatching then drops the request silently.
                val nativeAdLayout =
                    inflater.run { inflate(R.layout.admob_native_ad_layout, layout, false) }
                val adView = nativeAdLayout as NativeAdView

                val adUnitCode = adConfig.nativeAdUnitId.ifEmpty {
                    "ca-app-pub-3940256099942544/2247696110"
                }

                val builder = AdLoader.Builder(context, adUnitCode)

                // The container's old contents are cleared only after an ad has actually arrived;
                // it shows again if an earlier load failed and hid it.
                builder.forNativeAd { ad ->
                    adView.setNativeAd(ad)
                    layout.removeAllViews()
                    layout.addView(adView)
                    layout.visibility = View.VISIBLE
                }

                builder.withAdListener(NativeAdFailListener(layout))
                val adLoader = builder.build()
                adLoader.loadAd(AdRequest.Builder().build())
            }
        }
    }

    @Synchronized
    fun loadInterstitial() {
        val adRequest = AdRequest.Builder().build()
        val adUnitCode = adConfig.interstitialAdUnitId.ifEmpty {
            "ca-app-pub-3940256099942544/1033173712"
        }
        // Asynchronous: the result arrives only through the callback, and a call made while a load
        // is pending starts another whose result overwrites the first.
        InterstitialAd.load(
            context,
            adUnitCode,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    ad.setFullScreenContentCallback(InterstitialCallback(this@AdManager))
                }
            })
    }

    @Synchronized
    fun showInterstitial(requestCode: Int, activity: Activity?) {
        // Stored before branching so InterstitialCallback can report this same code once the ad is
        // dismissed.
        this.requestCode = requestCode
        if (mode == 1) {
            val ad = interstitialAd
            // With an ad and an activity, it shows and returns, leaving notification to the
            // callback; with an ad but no activity, it notifies now and keeps the ad; with no ad,
            // it starts a load and notifies now.
            if (ad != null) {
                if (activity != null) {
                    ad.show(activity)
                    return
                }
            } else {
                loadInterstitial()
            }
            listener?.onIndexChanged(this.requestCode)
        } else {
            listener?.onIndexChanged(requestCode)
        }
    }
}
