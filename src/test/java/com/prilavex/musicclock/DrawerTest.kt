/*
 * Robolectric tests of MainActivity's drawer buttons and its rate prompt. Each check launches the
 * activity through launch(). It then taps a button with tap(), which clicks, runs the main looper
 * 600 ms ahead so the debounced handler fires, and pops the intent the activity started. The
 * application and its preferences persist across the launches inside one test, so the rate
 * prompt's launch count builds up from one launch() to the next. Preferences are read from the
 * generated component's common repository to see whether the app is marked as rated.
 */
package com.prilavex.musicclock

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.di.AppComponent
import com.prilavex.musicclock.ui.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.RateAppDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    private val app get() = RuntimeEnvironment.getApplication() as AppMusicClock
    private val preferences by lazy {
        (app.generatedComponent() as AppComponent.AppComponentImpl).commonRepositoryProvider.get().preferences
    }

    /** Runs the main looper past the taps' 500 ms debounce. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * setup() takes the activity through create, start, resume and visible; the idle afterwards
     * lets work posted during launch run before the test looks at the screen.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Taps the drawer button [id] and returns the activity intent it started. */
    private fun MainActivity.tap(id: Int): Intent {
        findViewById<View>(id).performClick()
        idle()
        // nextStartedActivity removes the intent from the shadow's queue, so each tap reads only
        // what its own click started.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun drawerButtonsStartTheStoreMailAndShareIntents() {
        // A mail app is installed, so the mail buttons address it directly.
        val mail = ComponentName("com.example.mail", "com.example.mail.Compose")
        // Registering an activity with an ACTION_SENDTO filter for the mailto scheme and the
        // default category gives the package manager something to resolve a mail intent to.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("mailto")
            })
        }
        val activity = launch()
        fun s(id: Int) = activity.getString(id)

        val moreApps = activity.tap(R.id.btnMoreApps)
        assertEquals(Intent.ACTION_VIEW, moreApps.action)
        assertEquals(Uri.parse(s(R.string.developer_account)), moreApps.data)

        // Both mail buttons share the recipient, mailto URI and body checks; only the subject
        // string differs per button.
        for ((button, subject) in listOf(R.id.btnFeedback to R.string.feedback_subject, R.id.btnContactUs to R.string.email_subject)) {
            val mailIntent = activity.tap(button)
            assertEquals(Intent.ACTION_SENDTO, mailIntent.action)
            assertEquals(Uri.parse(s(R.string.contact_mailto)), mailIntent.data)
            assertArrayEquals(arrayOf(s(R.string.contact_email)), mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL))
            assertEquals(s(subject), mailIntent.getStringExtra(Intent.EXTRA_SUBJECT))
            val body = mailIntent.getStringExtra(Intent.EXTRA_TEXT)!!
            // The body is passed as the failure message, so a mismatch prints it; it must begin
            // with email_body and carry the build's version code.
            assertTrue(body, body.startsWith(s(R.string.email_body)) && "VERSION_CODE :${BuildConfig.VERSION_CODE}" in body)
        }

        val chooser = activity.tap(R.id.btnShareOnSocialMedia)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent travels inside the chooser's EXTRA_INTENT; its text is the store URL
        // prefix followed by the package name.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(s(R.string.text_plain), share.type)
        assertEquals(s(R.string.app_play_store_url) + app.packageName, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun ratePromptShowsOnEveryThirdLaunchUntilRateNowOpensTheStore() {
        fun prompt(activity: MainActivity) =
            activity.supportFragmentManager.findFragmentByTag(RateAppDialog::class.java.simpleName) as DialogFragment?
        // Battery optimization applies (the host's default), so launches 1, 4, 7, ... ask until rated.
        val launches = (1..4).map { launch() }
        // Four launches in one test show the prompt on the first and fourth only, because the
        // launch count survives between launches in the same test.
        assertEquals(listOf(true, false, false, true), launches.map { prompt(it) != null })

        val fourth = launches.last()
        (prompt(fourth)!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Clicking the positive button of the fourth launch's prompt opens the market details page
        // for this package and marks the app as rated.
        idle()
        val store = shadowOf(fourth).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), store.data)
        assertTrue(preferences.isRated())
        // Rated: no more prompts, the next third launch (7) included.
        assertEquals(listOf(false, false, false), (5..7).map { prompt(launch()) != null })
    }
}
