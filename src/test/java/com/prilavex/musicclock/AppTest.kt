/*
 * Drives the whole app under Robolectric: it builds MainActivity, taps its buttons, and checks
 * what reaches preferences, started activities and services, dialogs, and the frames the first
 * clock page draws. The repository and preferences come from the app's generated Hilt component,
 * so the assertions read the same objects the screens write. Clock frames arrive from a background
 * thread and taps are debounced, so each step is followed by idle() or waitFor, which move the
 * main looper on. Without that, a check would see the state from before the tap.
 */
package com.prilavex.musicclock

import android.Manifest
import android.app.ActivityManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.billing.BillingManager
import app.di.AppComponent
import app.settings.SettingsFragment
import com.android.billingclient.api.Purchase
import com.prilavex.musicclock.service.Clock9RomanService
import com.prilavex.musicclock.service.WidgetAndScreenSaverService
import com.prilavex.musicclock.ui.MainActivity
import com.prilavex.musicclock.viewmodels.Clock0ViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import settings.PurchaseDialog
import java.time.Duration

/**
 * NATIVE graphics makes Bitmap and Canvas really rasterise, which the pixel counts below depend
 * on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    /**
     * A getter, so each use reads the application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AppMusicClock
    /**
     * Lazy, so the provider is first asked on use inside a test, after the application exists;
     * JUnit makes a new AppTest per test, so no test reuses another's.
     */
    private val repository by lazy {
        (app.generatedComponent() as AppComponent.AppComponentImpl).commonRepositoryProvider.get()
    }
    private val preferences get() = repository.preferences

    /** Runs the main looper past the taps' 500 ms debounce. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * setup() takes the activity through create, start, post-create, resume and visible; the
     * idle() after it lets posted and debounced work finish before anything is checked.
     */
    private fun mainScreen(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun MainActivity.tap(id: Int) {
        // performClick runs the view's click listener synchronously; what the listener posts waits
        // for the idle below.
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The cast fails if the newest dialog is not an AppCompat AlertDialog, so callers use it only
     * right after opening such a dialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Polls (up to 5 s) the main looper until [done]; the clocks draw on a background thread. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Deadline five seconds ahead; nanoTime is monotonic, so a wall-clock change cannot
        // stretch or cut the wait.
        val end = System.nanoTime() + 5_000_000_000L
        while (!done()) {
            // Checked once per round, before the looper runs again: a condition already true
            // returns at once, and one that never comes true fails with the named reason.
            assertTrue("timed out waiting for $what", System.nanoTime() < end)
            // idle() runs only tasks already due on the main looper; the sleep gives the drawing
            // thread time to post the next frame.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun Bitmap.opaquePixels(): Int {
        val pixels = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
        // Any non-zero alpha counts, so a half-transparent antialiased edge counts the same as a
        // solid stroke.
        return pixels.count { Color.alpha(it) != 0 }
    }

    /** Copies of the frames page 0's clock view model posts (the first may be its last one, posted before the observer came). */
    private fun framesOf(page0: Fragment): MutableList<Bitmap> {
        val frames = mutableListOf<Bitmap>()
        // observeForever delivers whatever the page's lifecycle state; each frame is copied and
        // recycled ones are skipped, so a bitmap the view model later recycles does not spoil the
        // list.
        ViewModelProvider(page0)[Clock0ViewModel::class.java].bitmap.observeForever { bitmap ->
            bitmap?.takeIf { !it.isRecycled }?.let { frames += it.copy(Bitmap.Config.ARGB_8888, false) }
        }
        // Returned empty at first and filled later on the main thread, so callers must run the
        // looper, as waitFor does, to see it grow.
        return frames
    }

    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which is its
     * position by default; the !! fails if that page has not been created yet.
     */
    private fun MainActivity.page(n: Int): Fragment = supportFragmentManager.findFragmentByTag("f$n")!!

    @Test
    fun mainScreenOpensTwelvePagesAndPageZeroShowsADrawnFace() {
        val activity = mainScreen()
        assertEquals(12, activity.findViewById<ViewPager2>(R.id.vpClocks).adapter!!.itemCount)
        val frames = framesOf(activity.page(0))
        // More than one frame, because the first entry may be the stale frame posted before the
        // observer was attached.
        waitFor("a frame of page 0") { frames.size > 1 }
        val frame = frames.last()
        // For a 400 x 400 frame this needs over 40 000 pixels with some alpha.
        assertTrue("face drawn", frame.opaquePixels() > frame.width * frame.height / 4)
        val clockImage = activity.page(0).requireView().findViewById<ImageView>(R.id.ivClock)
        assertNotNull("page 0 shows the frame", clockImage.drawable)
    }

    private fun addWallpaperPicker() {
        val picker = ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange")
        // Registers an activity with an intent filter for ACTION_CHANGE_LIVE_WALLPAPER. An
        // implicit start adds CATEGORY_DEFAULT, hence the category, so the app's picker intent
        // resolves here.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(picker)
            addIntentFilterForActivity(picker, IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    @Test
    fun setWallpaperOpensTheLiveWallpaperPickerForThePagesService() {
        addWallpaperPicker()
        val activity = mainScreen()
        // smoothScroll false jumps straight to page 9, so the current item is already set when the
        // tap reads it.
        activity.findViewById<ViewPager2>(R.id.vpClocks).setCurrentItem(9, false)
        activity.tap(R.id.btnMainSetWallpaper)
        // Pops the intent the activity asked to start; Robolectric records it but opens nothing.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        assertEquals(
            ComponentName(activity, Clock9RomanService::class.java),
            intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java)
        )
    }

    @Test
    fun aPageIndexLaunchOpensThePickerOnceAndARecreatedScreenDoesNotReplayIt() {
        addWallpaperPicker()
        // The intent's action "9" is the page index this launch asks for, as the currentItem check
        // below shows.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setAction("9")).setup()
        idle()
        assertEquals(9, controller.get().findViewById<ViewPager2>(R.id.vpClocks).currentItem)
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(app).nextStartedActivity.action)
        // recreate() rebuilds the activity with its saved state and the same launch intent. The
        // null below shows the page request was not acted on a second time.
        controller.recreate()
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun screenSaverButtonTurnsTheScreenSaverOnForThePageAndOffAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = mainScreen()
        activity.findViewById<ViewPager2>(R.id.vpClocks).setCurrentItem(4, false)
        activity.tap(R.id.btnMainScreenSaver)
        // nextStartedService returns the Intent, so its component's class name is compared.
        assertEquals(WidgetAndScreenSaverService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(4, preferences.getScreenSaverPage())
        assertTrue(repository.settings.screenSaverEnabled)
        // The system now lists the service as running.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, WidgetAndScreenSaverService::class.java) }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        activity.tap(R.id.btnMainScreenSaver)
        // Turning the saver off resets the stored page to -1 and the enabled setting to false.
        assertEquals(-1, preferences.getScreenSaverPage())
        assertFalse(repository.settings.screenSaverEnabled)
        assertEquals(WidgetAndScreenSaverService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun aSettingChangedInTheDialogReachesTheRunningClock() {
        val activity = mainScreen()
        val frames = framesOf(activity.page(0))
        waitFor("a frame of page 0") { frames.size > 1 }
        val before = frames.last().opaquePixels()
        activity.tap(R.id.btnSettings)
        // The settings dialog fragment is looked up by the simple name of its class, the tag it
        // was shown with.
        val settings = activity.supportFragmentManager.findFragmentByTag(SettingsFragment::class.java.simpleName) as SettingsFragment
        assertTrue(settings.dialog!!.isShowing)
        // Cleared so that only frames drawn after the size change are judged.
        frames.clear()
        // Setting progress in code calls the SeekBar's change listener, with fromUser false.
        settings.binding.sbSize.progress = 30
        // The dial shrinks from 100 % to 80 % of the screen: about a third fewer pixels drawn.
        waitFor("a smaller face") { frames.isNotEmpty() && frames.last().opaquePixels() < before * 0.8 }
    }

    @Test
    fun upgradeToProIsCancelledByTheStandInAndARecordedPurchaseShowsTheProMessage() {
        val activity = mainScreen()
        activity.tap(R.id.btnUpgradeToPro)
        // Confirms the purchase dialog; the flow then ends without a purchase, so the Pro flag
        // stays false.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(preferences.isPurchased())
        val purchase = Purchase("""{"productId":"${PurchaseDialog.PRO_PRODUCT_ID}","purchaseToken":"t","purchaseState":0}""", "sig")
        (activity.viewModel.iapManager as BillingManager).billingClient.recordPurchase(purchase)
        // Lets the recorded purchase reach the app's listener on the main thread before the flag
        // is read.
        idle()
        assertTrue(preferences.isPurchased())
        // The Pro message appears in a newer dialog than the one confirmed above.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvPurchaseMessage)
        assertEquals(activity.getString(R.string.msg_pro_success), message.text.toString())
    }

    @Test
    fun clockLanguageIsSavedAndCancelKeepsThePreviousChoice() {
        val activity = mainScreen()
        // Opens the language dialog, picks row [item], closes it with [button], then idles so any
        // save has happened.
        fun choose(item: Int, button: Int) {
            activity.tap(R.id.btnClockLanguage)
            val dialog = latestDialog()
            // performItemClick with a null view selects the row as a tap on it would.
            dialog.listView.performItemClick(null, item, item.toLong())
            dialog.getButton(button).performClick()
            idle()
        }
        choose(2, DialogInterface.BUTTON_POSITIVE)
        assertEquals(2, preferences.getClockLanguage())
        // Picking 4 and then cancelling leaves 2 stored, so a choice counts only once it is
        // confirmed.
        choose(4, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, preferences.getClockLanguage())
    }
}
