/*
 * Shows an app-open ad when the whole app returns to the foreground. Construction registers for
 * activity callbacks, which keep currentActivity on the latest started or resumed screen, and for
 * process lifecycle events, whose onStart decides whether to show. loadAd stores a loaded ad with
 * its load time, and isAdAvailable accepts it for four hours. onStart shows it only when no
 * purchase is stored and the screen is an allowed activity; otherwise it requests another.
 */
package com.prilavex.ads

import app.ads.AppOpenCallback
import adconfig.AdConfig
import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import com.prilavex.musicclock.AppMusicClock
import java.util.Date
import kotlin.time.Duration.Companion.minutes

class AppOpenManager(
    application: AppMusicClock,
    val adConfig: AdConfig,
    val preferences: SharedPreferences,
    allowedActivities: ArrayList<String>
) : Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    val application: Application = application

    /**
     * When this preference is true, onStart neither shows nor loads ads.
     */
    val purchaseKey = "appPurchase"

    /**
     * Simple class names of activities the ad may cover.
     */
    val allowedActivities: List<String> = allowedActivities

    var loadCallback: AppOpenAdLoadCallback? = null

    var appOpenAd: AppOpenAd? = null
    var currentActivity: Activity? = null
    var loadTime: Long = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun loadAd() {
        if (isAdAvailable()) {
            return
        }
        // Only success is handled, so a failed load leaves appOpenAd and loadTime as they were.
        loadCallback = object : AppOpenAdLoadCallback() {
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                this@AppOpenManager.appOpenAd = appOpenAd
                loadTime = Date().time
            }
        }
        val request: AdRequest = AdRequest.Builder().build()
        loadCallback?.let {
            // Falls back to the test ad unit when no id is configured
            AppOpenAd.load(
                application,
                adConfig.appOpen.ifEmpty { "ca-app-pub-3940256099942544/3419835294" },
                request,
                it
            )
        }
    }

    fun isAdAvailable(): Boolean {
        // An ad loaded 3 hours ago gives 10,800,000 ms, under the 14,400,000 ms limit, so it
        // counts; at 5 hours it does not.
        val dateDifference: Long = Date().time - loadTime
        return appOpenAd != null && dateDifference < 4 * 3600000
    }

    companion object {
        @JvmField
        var showingAd = false
    }

    override fun onDestroy(owner: LifecycleOwner) {}

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {

        if (!preferences.getBoolean(purchaseKey, false)) {
            // appOpenShowTime is 0 until assigned, so before that this check always passes.
            if (System.currentTimeMillis() - appOpenShowTime > 2.minutes.inWholeMilliseconds) {
                if (showingAd.not() && isAdAvailable()) {
                    // A null currentActivity gives an empty name, so the ad is not shown unless
                    // the list contains an empty string.
                    val activityName = currentActivity?.javaClass?.simpleName ?: ""
                    if (allowedActivities.contains(activityName)) {
                        // The callback is attached before show so it receives the ad's full-screen
                        // events.
                        val fullScreenCallback = AppOpenCallback(this)
                        appOpenAd?.setFullScreenContentCallback(
                            fullScreenCallback
                        )
                        currentActivity
                            ?.let { appOpenAd?.show(it) }
                    } else {
                        loadAd()
                    }
                } else {
                    loadAd()
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    var appOpenShowTime: Long = 0

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    override fun onPause(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}
}
