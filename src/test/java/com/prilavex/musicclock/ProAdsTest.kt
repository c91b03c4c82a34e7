package com.prilavex.musicclock

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import app.billing.BillingManager
import app.di.AppComponent
import com.android.billingclient.api.Purchase
import com.prilavex.musicclock.ui.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.PurchaseDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProAdsTest {
    private val app get() = RuntimeEnvironment.getApplication() as AppMusicClock
    private val graph get() = app.generatedComponent() as AppComponent.AppComponentImpl

    /**
     * One second outlasts ProcessLifecycleOwner's 700 ms delay before it reports the app as
     * stopped.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun appOpenAdIsRequestedWhenTheAppComesToTheForegroundUntilPro() {
        // Android creates the manifest's content providers (lifecycle-process's starts
        // ProcessLifecycleOwner, whose foreground event drives the app-open ad) when the process
        // starts; Robolectric does not, so the test does.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            // Class.forName returns Class<*>; the cast to Class<ContentProvider> is unchecked.
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
        val appOpen = graph.appOpenManagerProvider.get()
        // The request is kept by identity; the same object at the end means no new load was
        // started.
        val request = appOpen.loadCallback
        assertNotNull("an app-open ad is requested on the foreground", request)

        (graph.inAppProvider.get() as BillingManager).billingClient.recordPurchase(
            Purchase("""{"productId":"${PurchaseDialog.PRO_PRODUCT_ID}","purchaseToken":"t","purchaseState":0}""", "sig")
        )
        // The Pro user leaves the app and comes back to it: no new request.
        first.pause().stop()
        // The idle lets the delayed stop event fire, so the resume below is a real return to the
        // foreground.
        idle()
        first.start().resume()
        idle()
        assertSame(request, appOpen.loadCallback)
    }
}
