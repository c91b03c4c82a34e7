/*
 * Checks the purchase and ad paths through the real dependency graph under Robolectric. The
 * BillingManager from the Hilt component is the same object MainActivity's view model holds, so a
 * purchase recorded on its billing client flows to the view model's state, the shared Pro flag and
 * the purchase dialog. The restore case clears the flag through the preference store and runs
 * queryPurchases again. The ad case shows that, with no interstitial loaded, showInterstitial
 * hands its code straight back and the activity carries on.
 */
package com.prilavex.musicclock

import android.content.Context
import android.os.Looper
import android.widget.TextView
import app.billing.BillingManager
import app.di.AppComponent
import app.settings.SettingsFragment
import com.android.billingclient.api.Purchase
import com.prilavex.musicclock.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import purchase.PurchaseState

@RunWith(RobolectricTestRunner::class)
class BillingAndAdsTest {
    private val app get() = RuntimeEnvironment.getApplication() as AppMusicClock
    private val graph get() = app.generatedComponent() as AppComponent.AppComponentImpl

    /** The Pro flag as AppOpenManager and the rest of the app read it. */
    private val purchasedFlag get() =
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getBoolean("appPurchase", false)

    /**
     * Runs only tasks already due, with no clock advance, unlike AppTest's 600 ms step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads the newest dialog's message; it throws if that dialog has no tvPurchaseMessage view.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvPurchaseMessage).text.toString()

    @Test
    fun purchaseAndRestoreReachTheProFlagAndTheState() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val viewModel = activity.viewModel
        val billing = graph.inAppProvider.get() as BillingManager
        // Same instance, not just an equal one: what the test records on it is what the view model
        // sees.
        assertSame(billing, viewModel.iapManager)
        assertTrue(billing.billingClient.isReady)
        // The starting state may be anything except PURCHASED; the exact value is not fixed here.
        assertNotEquals(PurchaseState.PURCHASED, viewModel.purchaseStateLiveData.value)
        assertFalse(purchasedFlag)

        // Play reports a completed purchase.
        billing.billingClient.recordPurchase(
            Purchase("""{"orderId":"GPA.1","productId":"com.prilavex.musicclock.tendoller","purchaseToken":"t1"}""", "sig")
        )
        idle()
        assertEquals(PurchaseState.PURCHASED, viewModel.purchaseStateLiveData.value)
        assertTrue(purchasedFlag)
        assertEquals(activity.getString(R.string.msg_pro_success), dialogText())

        // After a reinstall the flag is gone; the query of past purchases brings Pro back.
        graph.preferenceStoreProvider.get().setPurchased(false)
        // The view model is passed in as the receiver of the query's result.
        billing.queryPurchases(viewModel)
        idle()
        // RESTORED, not PURCHASED, is the state for Pro regained from past purchases, and it has
        // its own message.
        assertEquals(PurchaseState.RESTORED, viewModel.purchaseStateLiveData.value)
        assertTrue(purchasedFlag)
        assertEquals(activity.getString(R.string.msg_restore_pro_success), dialogText())
    }

    @Test
    fun interstitialWithNoAdLoadedHandsTheCodeBackAtOnce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle() // the load started on start has failed (no fill) by now
        val ads = graph.adManagerProvider.get()
        assertFalse(ads.hasInterstitial)
        // Code 2 is "open settings": MainActivity goes on and shows the settings dialog.
        ads.showInterstitial(2, activity)
        idle()
        // The settings fragment is there after one idle, so code 2 came straight back to the
        // activity with no ad shown.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(SettingsFragment::class.java.simpleName))
    }
}
