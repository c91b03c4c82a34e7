/*
 * Shows a full-screen clock that can appear over the lock screen, drawing one of five dial styles,
 * chosen by the "screensaverclock" preference, into square bitmaps shown in screenClock. The dial
 * is redrawn into dialBitmap only when the minute changes, as tracked in lastMinute. Each pass
 * copies the dial into clockBitmap and may draw the second hand over it. initBitmaps must run
 * before any drawing, because every draw path dereferences dialBitmap, clockBitmap and canvas with
 * !!. The activity closes on a swipe, a fling or a posted StopScreenEvent, and a double tap can
 * speak the current time.
 */
package com.prilavex.musicclock.activity

import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.clock.core.dial.ClockFaceRenderer
import app.clock.core.dial.ClockSecondRenderer
import app.clock.core.dial.OnesClockRenderer
import app.clock.core.dial.ThreesClockRenderer
import app.clock.core.dial.TwoClockRenderer
import app.clock.core.event.StopScreenEvent
import app.clock.core.gesture.ClockGestureHandler
import app.clock.core.prefs.AppPreferences
import app.clock.core.screen.TickConsumer
import app.clock.core.screen.TickMapper
import app.clock.core.shimmer.ShimmerAnimationHelper
import app.clock.core.shimmer.ShimmerSetupCallback
import app.clock.core.shimmer.ShimmerStartTask
import com.prilavex.musicclock.AppMusicClocks
import com.prilavex.musicclock.R
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import h.b.k.h_2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import k.d.n_2
import kotlin.math.min
import kotlinx.android.synthetic.main.activity_screen.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds the per-activity drawing state in the fields below; all of it is created in onCreate and
 * released or cleared in onDestroy.
 */
class ScreenActivity : h_2() {

    /**
     * Mode 1 uses TwoClockRenderer, 2 uses ThreesClockRenderer, 3 uses ClockSecondRenderer and 4
     * uses ClockFaceRenderer; any other value, including the default 0, goes to updateClock and
     * OnesClockRenderer.
     */
    private var screensaverMode: Int = 0

    /**
     * Minute last drawn into dialBitmap; onCreate sets it to -1, which never equals a
     * Calendar.MINUTE value (0 to 59), so the first pass always draws the dial.
     */
    private var lastMinute: Int = 0
    /**
     * Result of the chain built at the end of onCreate; onDestroy calls i() on it when it is not
     * null.
     */
    private var disposable: k.d.x.b? = null
    private var animationHelper: ShimmerAnimationHelper? = null //ShimmerTextView Animation Helper
    private var gestureDetector: GestureDetectorCompat? = null

    // For screensaver mode
    private var dialBitmap: Bitmap? = null
    /**
     * The composed frame: it is cleared, given a copy of the dial and then, optionally, the second
     * hand on every draw pass.
     */
    private var clockBitmap: Bitmap? = null
    /**
     * Draws into clockBitmap only, so everything drawn on it ends up in the frame shown by
     * screenClock.
     */
    private var canvas: Canvas? = null
    /**
     * Square side in pixels; it stays 0 until initBitmaps runs, and every dial size below is
     * derived from it.
     */
    private var size = 0

    /**
     * Delivered on the main thread, so finish() runs there; this works only while the activity is
     * registered, from onCreate until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: StopScreenEvent) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applies the fade animations to the transition into this activity.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onCreate call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Window features must be requested before setContentView, which is why all window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // From API 27 the activity method is used, while older releases need the two window flags
        // for the same lock-screen behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }

        // Any failure in setting the UI visibility is swallowed, so the screen still opens with
        // the navigation bar shown.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) //Below API19
            {
                window.decorView.systemUiVisibility = 8
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
        } catch (ignored: Exception) {
        }
        super.onCreate(savedInstanceState)
        // Read once here, so changing the preference takes effect only when the screen is opened
        // again.
        screensaverMode = AppPreferences.getInt("screensaverclock", 0)
        lastMinute = -1
        
        // Allocates the bitmaps before the layout is set; the second call below does nothing once
        // they exist.
        initBitmaps()
        
        setContentView(R.layout.activity_screen)
        // The background colour comes from preferences and falls back to the app's dark colour.
        rlscreen.setBackgroundColor(AppPreferences.getInt("backgroundcolor", ContextCompat.getColor(this@ScreenActivity, R.color.colorBlackDark)))
        // doubleTapListener and gestureListener are declared further down but are initialised
        // during construction, so they are ready by the time onCreate runs.
        gestureDetector = GestureDetectorCompat(this, gestureListener).apply {
            a.a(doubleTapListener)
        }

        // Swiping or flinging on the screen closes it
        val gestureHandler = ClockGestureHandler(rlscreen, gestureDetector!!)
        // Only a ClassCastException is caught; if it is thrown, no gesture listener is set and
        // swipes will not close the screen.
        try {
            gestureHandler.listener = object : ClockGestureHandler.Listener {
                override fun onAction(view: View, action: ClockGestureHandler.Action) {
                    when (action) {
                        ClockGestureHandler.Action.FLING, ClockGestureHandler.Action.MOVE -> {
                            // A tap or a double tap does not close the screen; only these two
                            // actions reach finish().
                            finish() // Finish activity when actions are detected
                        }

                        else -> {
                        }
                    }
                }
            }
        } catch (ignored: ClassCastException) {
        }
        // A fresh helper is created for each onCreate, and onDestroy cancels its animator.
        animationHelper = ShimmerAnimationHelper()

        // ===== Setup Shimmer Text-View(Slide Animation) =====
        val animator = animationHelper!!.animator
        // Starts the shimmer only if no animator is already running, so a running animation is not
        // started twice.
        if (!(animator != null && animator.isRunning)) {
            val startTask = ShimmerStartTask(animationHelper!!, shimmer_tv)
            // If the view cannot animate yet, startTask is handed over through
            // ShimmerSetupCallback for later; otherwise it runs at once.
            if (!shimmer_tv.isAnimationReady()) {
                shimmer_tv.setAnimationSetupCallback(
                    ShimmerSetupCallback(animationHelper!!, startTask)
                )
            } else {
                startTask.run()
            }
        }
        // ===================================================

        shimmer_tv.setReflectionColor(AppPreferences.getInt("secondcolor", ContextCompat.getColor(this@ScreenActivity, R.color.colorRed)))

        // A guard only: the call at the start of onCreate has already filled all three fields.
        if (clockBitmap == null || dialBitmap == null || canvas == null)
            initBitmaps()
        // Draws the first frame straight away for the chosen mode; each branch follows the same
        // steps as updateClock but with its own renderer.
        when (screensaverMode) {
            1 -> {
                var needToUpdateClock = false
                val currentTime = Calendar.getInstance()
                val minute = currentTime.get(Calendar.MINUTE)
                // Because lastMinute is -1 on the first pass, this branch runs and draws the dial
                // before it is copied below.
                if (minute != lastMinute) {
                    lastMinute = minute
                    needToUpdateClock = true
                    // The dial is drawn at (size - 2) scaled by "clocksize" percent, then made
                    // odd. With size 1080 and clocksize 80, that is 1078 * 80 / 100 = 862, which
                    // becomes 861.
                    TwoClockRenderer.draw(
                        AppMusicClocks.getInstance(),
                        dialBitmap!!,
                        getOddVal((size - 2) * AppPreferences.getInt("clocksize", 100) / 100)
                    )
                }
                // Clearing first keeps the previous second hand from staying in the frame when the
                // new one is drawn.
                clockBitmap!!.eraseColor(Color.TRANSPARENT)

                // The dial is square, so its height also serves as its width. The dial and canvas
                // are both size wide, so left and top come out as 0 here. The offsets only matter
                // if the two sizes ever differ.
                val left = (canvas!!.width - dialBitmap!!.height) / 2
                val top = (canvas!!.height - dialBitmap!!.height) / 2
                canvas!!.drawBitmap(
                    dialBitmap!!, Rect(0, 0, dialBitmap!!.height, dialBitmap!!.height),
                    Rect(left, top, left + dialBitmap!!.height, top + dialBitmap!!.height),
                    Paint().apply { isAntiAlias = true }
                )
                // With seconds shown, the frame changes on every pass, so it is always pushed to
                // the view; without them, it is pushed only when the dial was redrawn.
                if (AppPreferences.getBoolean("showsecond", true)) {
                    TwoClockRenderer.drawSecond(
                        AppMusicClocks.getInstance(),
                        canvas!!, getOddVal((size - 2) * AppPreferences.getInt("clocksize", 100) / 100)
                    )
                    screenClock.setImageBitmap(clockBitmap)
                } else if (needToUpdateClock)
                    screenClock.setImageBitmap(clockBitmap)
            }

            // Same steps as mode 1, using ThreesClockRenderer.
            2 -> {
                var needToUpdateClock = false
                val currentTime = Calendar.getInstance()
                val minute = currentTime.get(Calendar.MINUTE)
                if (minute != lastMinute) {
                    lastMinute = minute
                    needToUpdateClock = true
                    ThreesClockRenderer.draw(
                        AppMusicClocks.getInstance(),
                        dialBitmap!!,
                        getOddVal((size - 2) * AppPreferences.getInt("clocksize", 100) / 100)
                    )
                }
                clockBitmap!!.eraseColor(Color.TRANSPARENT)

                val left = (canvas!!.width - dialBitmap!!.height) / 2
                val top = (canvas!!.height - dialBitmap!!.height) / 2
                canvas!!.drawBitmap(
                    dialBitmap!!, Rect(0, 0, dialBitmap!!.height, dialBitmap!!.height),
                    Rect(left, top, left + dialBitmap!!.height, top + dialBitmap!!.height),
                    Paint().apply { isAntiAlias = true }
                )
                if (AppPreferences.getBoolean("showsecond", true)) {
                    ThreesClockRenderer.drawSecond(
                        AppMusicClocks.getInstance(), canvas!!, getOddVal(
                            (size - 2) * AppPreferences.getInt("clocksize", 100) / 100
                        )
                    )
                    screenClock.setImageBitmap(clockBitmap)
                } else if (needToUpdateClock)
                    screenClock.setImageBitmap(clockBitmap)
            }

            // Same steps as mode 1, using ClockSecondRenderer.
            3 -> {
                var needToUpdateClock = false
                val currentTime = Calendar.getInstance()
                val minute = currentTime.get(Calendar.MINUTE)
                if (minute != lastMinute) {
                    lastMinute = minute
                    needToUpdateClock = true
                    ClockSecondRenderer.draw(
                        AppMusicClocks.getInstance(),
                        dialBitmap!!,
                        getOddVal((size - 2) * AppPreferences.getInt("clocksize", 100) / 100)
                    )
                }
                clockBitmap!!.eraseColor(Color.TRANSPARENT)

                val left = (canvas!!.width - dialBitmap!!.height) / 2
                val top = (canvas!!.height - dialBitmap!!.height) / 2
                canvas!!.drawBitmap(
                    dialBitmap!!, Rect(0, 0, dialBitmap!!.height, dialBitmap!!.height),
                    Rect(left, top, left + dialBitmap!!.height, top + dialBitmap!!.height),
                    Paint().apply { isAntiAlias = true }
                )
                if (AppPreferences.getBoolean("showsecond", true)) {
                    ClockSecondRenderer.drawSecond(
                        AppMusicClocks.getInstance(), canvas!!, getOddVal(
                            (size - 2) * AppPreferences.getInt("clocksize", 100) / 100
                        )
                    )
                    screenClock.setImageBitmap(clockBitmap)
                } else if (needToUpdateClock)
                    screenClock.setImageBitmap(clockBitmap)
            }

            // Same steps as mode 1, using ClockFaceRenderer.
            4 -> {
                var needToUpdateClock = false
                val currentTime = Calendar.getInstance()
                val minute = currentTime.get(Calendar.MINUTE)
                if (minute != lastMinute) {
                    lastMinute = minute
                    needToUpdateClock = true
                    ClockFaceRenderer.draw(
                        AppMusicClocks.getInstance(), dialBitmap!!,
                        getOddVal((size - 2) * AppPreferences.getInt("clocksize", 100) / 100)
                    )
                }
                clockBitmap!!.eraseColor(Color.TRANSPARENT)

                val left = (canvas!!.width - dialBitmap!!.height) / 2
                val top = (canvas!!.height - dialBitmap!!.height) / 2
                canvas!!.drawBitmap(
                    dialBitmap!!, Rect(0, 0, dialBitmap!!.height, dialBitmap!!.height),
                    Rect(left, top, left + dialBitmap!!.height, top + dialBitmap!!.height),
                    Paint().apply { isAntiAlias = true }
                )
                if (AppPreferences.getBoolean("showsecond", true)) {
                    ClockFaceRenderer.drawSecond(
                        AppMusicClocks.getInstance(), canvas!!, getOddVal(
                            (size - 2) * AppPreferences.getInt("clocksize", 100) / 100
                        )
                    )
                    screenClock.setImageBitmap(clockBitmap)
                } else if (needToUpdateClock)
                    screenClock.setImageBitmap(clockBitmap)
            }

            else -> updateClock()
        }

        // ===== Tick every second =====
        disposable = n_2.h(1L, TimeUnit.SECONDS)
            .g(TickMapper(this))
            .i(k.d.c0.a.b_3)
            .i(k.d.w.a.a.a())
            .b(TickConsumer(this))

        // ========= Hiding the slide label if Hide Label setting option is enabled =========
        if (AppPreferences.getBoolean("HideSlideToUnlockLabel", false)) {
            shimmer_tv.visibility = View.GONE
        }
    }

    /**
     * Cleanup runs after super.onDestroy inside one try, so an exception in an earlier step skips
     * the later ones, including unregistering from EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            gestureDetector = null

            //Stop Shimmer Animation
            if (animationHelper != null) {
                // Cancelling the animator stops the shimmer from running on a view that is being
                // destroyed.
                animationHelper!!.animator?.cancel()
            }

            // The chain is released first, and only then is a collection requested.
            disposable?.let { it.i(); System.gc() }
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1000)

            // Unregisters to match the registration in onCreate, so no further StopScreenEvent
            // reaches this destroyed instance.
            EventBus.getDefault().unregister(this)
        } catch (ignored: Exception) {
        }
    }

    // Mode Clock
    fun updateClock() {
        // Draws a frame with OnesClockRenderer, redrawing the dial only when the minute differs
        // from lastMinute, and then composes clockBitmap the same way as the branches in onCreate.
        var needToUpdateClock = false
        val currentTime = Calendar.getInstance()
        val minute = currentTime.get(Calendar.MINUTE)
        if (minute != lastMinute) {
            lastMinute = minute
            needToUpdateClock = true
            // The dial diameter comes from the odd-value rule; for example, size 720 with
            // clocksize 100 gives 718, which becomes 717.
            OnesClockRenderer.draw(
                AppMusicClocks.getInstance(),
                dialBitmap!!,
                getOddVal((size - 2) * AppPreferences.getInt("clocksize", 100) / 100)
            )
        }
        clockBitmap!!.eraseColor(Color.TRANSPARENT)

        // Centres the square dial in the canvas; equal sizes give 0 and 0.
        val left = (canvas!!.width - dialBitmap!!.height) / 2
        val top = (canvas!!.height - dialBitmap!!.height) / 2
        canvas!!.drawBitmap(
            dialBitmap!!, Rect(0, 0, dialBitmap!!.height, dialBitmap!!.height),
            Rect(left, top, left + dialBitmap!!.height, top + dialBitmap!!.height),
            Paint().apply { isAntiAlias = true }
        )
        if (AppPreferences.getBoolean("showsecond", true))
            OnesClockRenderer.drawSecond(
                AppMusicClocks.getInstance(),
                canvas!!,
                getOddVal((size - 2) * AppPreferences.getInt("clocksize", 100) / 100)
            )
        else if (!needToUpdateClock)
            return
        screenClock.setImageBitmap(clockBitmap)
    }

    // Even sizes are reduced by one so the dial has a center pixel
    private fun getOddVal(value: Int): Int = if ((value and 1) == 0) value - 1 else value

    /**
     * Handles the speak-the-time gesture; all three methods return false, so no tap event is
     * marked as consumed.
     */
    class DoubleTapListener : GestureDetector.OnDoubleTapListener {
        /**
         * Returning false leaves the event unconsumed. Speaking happens in onDoubleTapEvent
         * instead, once per double tap: on the second tap's down event.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            // Acts only on the down event within the double-tap sequence, so one double tap speaks
            // once, and only while "isspeak" is on (the default).
            if (e.actionMasked == MotionEvent.ACTION_DOWN && AppPreferences.getBoolean("isspeak", true)) {
                // At 19:05, "hh:mm a" with Locale.US gives "07:05 PM", and "HH:mm" gives "19:05";
                // the US locale keeps the AM/PM marker in English.
                val timeText = if (AppPreferences.getBoolean("is12hr", true)) {
                    SimpleDateFormat("hh:mm a", Locale.US).format(Calendar.getInstance().time)
                } else {
                    SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().time)
                }
                // The formatted text is passed to the application object's speak method.
                AppMusicClocks.getInstance().speak(timeText)
            }
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }
    }

    /**
     * Every callback returns false or does nothing; flings and moves are handled by
     * ClockGestureHandler, not here.
     */
    class GestureListener : GestureDetector.OnGestureListener {
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onShowPress(e: MotionEvent) {}
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {}
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }
    }

    /**
     * These are single instances shared with the gesture detector built in onCreate.
     */
    private val doubleTapListener = DoubleTapListener()
    private val gestureListener = GestureListener()

    /**
     * Allocates the dial, the clock frame and its canvas once, all size×size. The check on
     * dialBitmap makes later calls do nothing, so the size is fixed for the life of the activity
     * even if the display changes.
     */
    fun initBitmaps() {
        // Only the first call allocates anything, so all three fields are created together and
        // stay in step.
        if (dialBitmap == null) {
            // Use the shorter screen side so the square dial fits in either orientation; on a
            // 1080×2340 display size is 1080.
            size = resources.displayMetrics.let { min(it.widthPixels, it.heightPixels) }
            dialBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            clockBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            // Binding the canvas to clockBitmap is what lets the draw passes compose the frame
            // that screenClock shows.
            canvas = Canvas(clockBitmap!!)
        }
    }
}
