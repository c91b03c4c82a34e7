/*
 * Shows a full-screen clock screen saver that keeps the display on, can appear over the lock
 * screen, and shows a clock bitmap published by the view model under a shimmer label. Window
 * features and flags are set before super.onCreate and before the content view is inflated. A
 * GestureDetectorCompat then feeds a TouchDismissHandler whose listener finishes the activity on a
 * double or long tap. The activity also finishes on any ScreenEvents.Event from the default
 * EventBus. It registers with the bus in onCreate and, in onDestroy, unregisters and clears the
 * view model, animation, listener and notification.
 */
package com.prilavex.musicclock.ui

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.view.GestureDetectorCompat
import com.prilavex.musicclock.R
import com.prilavex.musicclock.service.WidgetAndScreenSaverService
import com.prilavex.musicclock.viewmodels.ScreenSaverViewModel
import com.prilavex.musicclock.widget.ClockAnimationController
import app.callbacks.HiltScreenSaverActivity
import app.binding.ScreenSaverBinding
import events.ScreenEvents
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import utils.TouchDismissHandler
import utils.lockScreen

class ScreenSaverActivity : HiltScreenSaverActivity() {

    private val viewModel: ScreenSaverViewModel by viewModels()
    private lateinit var binding: ScreenSaverBinding

    var clockAnimation: ClockAnimationController? = null
    lateinit var gestureDetectorCompat: GestureDetectorCompat

    override fun onCreate(savedInstanceState: Bundle?) {

        overridePendingTransition(R.anim.fadein, R.anim.fadeout)

        // EventBus throws if a subscriber that is already registered registers again, so
        // registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        // requestWindowFeature throws once content has been set, so it has to come before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // API 27 and up use setShowWhenLocked; older versions use the deprecated flags, which also
        // dismiss a keyguard that has no security.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            setShowWhenLocked(true)
        }else{
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }

        // Failures from the deprecated systemUiVisibility call are swallowed so they cannot stop
        // the screen from opening.
        runCatching {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        super.onCreate(savedInstanceState)

        binding = ScreenSaverBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val backgroundColor = viewModel.commonRepository.settings.backgroundColor
        binding.clRootLayout.setBackgroundColor(backgroundColor)

        gestureDetectorCompat = GestureDetectorCompat(this, gestureListener)
        gestureDetectorCompat.setOnDoubleTapListener(doubleTapListener)

        val touchDismissHandler = TouchDismissHandler(binding.clRootLayout, gestureDetectorCompat)
        // If attaching the listener throws, the error is swallowed and touches no longer close the
        // screen.
        runCatching {
            touchDismissHandler.dismissListener = object : TouchDismissHandler.OnDismissListener {
                override fun onDismiss(view: View, source: TouchDismissHandler.DismissSource) {
                    // Only DOUBLE_TAP and LONG_TAP close the screen; any other source is ignored.
                    when (source) {
                        TouchDismissHandler.DismissSource.DOUBLE_TAP -> {
                            finish()
                        }
                        TouchDismissHandler.DismissSource.LONG_TAP -> {
                            finish()
                        }
                        else -> {}
                    }
                }
            }
        }

        clockAnimation = ClockAnimationController()
        clockAnimation?.setupShimmerEffect(binding.tvShimmerView)

        // The settings' second color tints the shimmer reflection, and a separate setting can hide
        // the label entirely.
        val color = viewModel.commonRepository.settings.secondColor
        binding.tvShimmerView.setReflectionColor(color)
        binding.tvShimmerView.visibility =
            if (viewModel.commonRepository.settings.isSlideToUnlockLabelHidden) View.GONE else View.VISIBLE

        viewModel.bitmap.observe(this) { bitmap ->
            bitmap?.let { bm ->
                if (!bm.isRecycled) {
                    binding.ivScreenSaverClock.setImageBitmap(bm)
                }
            }
        }
    }

    /**
     * All cleanup is in one runCatching, so if one step throws, the later steps are skipped,
     * including unregistering from EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        runCatching {
            viewModel.screenSaverCleanup()
            gestureDetectorCompat.setOnDoubleTapListener(null)
            clockAnimation?.cleanup()
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(WidgetAndScreenSaverService.SCREEN_SAVER_NOTIFICATION_ID)
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * onDoubleTapEvent fires for every event inside a double tap, so lockScreen can run more than
     * once per gesture when screenSaverClock is 1; returning false leaves each event unconsumed.
     */
    private val doubleTapListener = object : GestureDetector.OnDoubleTapListener {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            if (viewModel.commonRepository.settings.screenSaverClock == 1) {
                lockScreen(
                    viewModel.commonRepository.powerManager
                )
            }
            return false
        }
    }

    /**
     * This listener reacts to no single gestures, so only the double-tap listener and
     * TouchDismissHandler act on touches.
     */
    private val gestureListener = ScreenSaverGestureListener()

    /**
     * Delivered on the main thread; every ScreenEvents.Event closes the screen, whatever its
     * content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(screenEvent: ScreenEvents.Event) {
        finish()
    }
}
