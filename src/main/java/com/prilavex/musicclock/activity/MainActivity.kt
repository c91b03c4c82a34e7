/*
 * Hosts the clock pager and routes user actions to live-wallpaper setup, a screensaver service,
 * settings and side-menu dialogs, often showing an ad first for users who have not purchased.
 * Taps, menu items and incoming intents check the "appPurchase" preference and whether the
 * app-wide ad provider has an ad loaded. If it does, they show an ad with a position code;
 * otherwise they open the matching dialog directly. onDialogItemSelected maps those same position
 * codes back to dialogs. The ViewPager's current page is the clock index used both for wallpaper
 * service selection and for the stored screensaver clock. EventBus registration runs from onResume
 * to onDestroy, so purchase events arrive while the activity is alive.
 */
package com.prilavex.musicclock.activity

import android.Manifest
import android.app.ActivityManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.prilavex.musicclock.AppMusicClocks
import com.prilavex.musicclock.R
import com.prilavex.musicclock.ads.AdDialogListener
import com.prilavex.musicclock.dialog.LanguageDialog
import com.prilavex.musicclock.dialog.SettingsDialog
import com.prilavex.musicclock.dialog.SideMenuDialog
import com.prilavex.musicclock.dialog.WallpaperScreensaverDialog
import com.prilavex.musicclock.event.PurchaseUpdateEvent
import com.prilavex.musicclock.event.ServiceUpdateEvent
import com.prilavex.musicclock.listener.WallpaperOptionListener
import com.prilavex.musicclock.preference.AppPreferences
import com.prilavex.musicclock.service.AnalogClockFiveService
import com.prilavex.musicclock.service.AnalogClockForService
import com.prilavex.musicclock.service.AnalogClockOnesService
import com.prilavex.musicclock.service.AnalogClockThreeService
import com.prilavex.musicclock.service.AnalogClockTwoService
import com.prilavex.musicclock.service.ScreenService
import com.utils.ServiceHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity(), View.OnClickListener, RewardedVideoAdListener,
    EasyPermissions.PermissionCallbacks,
    AdDialogListener {
    /**
     * Reloaded only through loadRewardedAd, and only when an instance already exists; onResume and
     * onPause pass lifecycle calls to it when it is non-null.
     */
    private var rewardedAd: RewardedVideoAd? = null
    /**
     * Holds the clock page parsed from an incoming intent action, and falls back to 0 when that
     * action is not a number.
     */
    private var pendingClockPosition: Int = 0
    /**
     * Position code shared by the ad calls and onDialogItemSelected, so an ad shown with this
     * position maps to the settings dialog.
     */
    private val settingsPosition = 1

    /**
     * Any exception while building or committing the dialog is caught, and the dialog is then
     * simply not shown.
     */
    private fun showWallpaperDialog() {
        try {
            val index = findViewById<ViewPager>(R.id.vpClocks).currentItem
            // The dialog receives the current page index, and its two buttons are routed by view
            // id to wallpaper setup or the screensaver toggle.
            val dialog = WallpaperScreensaverDialog(index, object : WallpaperOptionListener {
                override fun onOptionSelected(id: Int) {
                    when (id) {
                        R.id.btnsetwallpaper -> {
                            openLiveWallpaper()
                        }
                        R.id.btnSetScreensaver -> {
                            toggleScreenSaver()
                        }
                    }
                }
            })
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(dialog, "setWallpaperScreenSaverDialog")
            transaction.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * EasyPermissions calls this method again once request code 666 is granted, so the permission
     * request below must keep the same code.
     */
    @AfterPermissionGranted(666)
    fun toggleScreenSaver() {
        val perms = arrayOf(Manifest.permission.READ_PHONE_STATE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // Stored page of the clock used as screensaver, or -1 when none is set.
            val screenSaverPage = AppPreferences.getInt(
                "screensaverclock",
                -1
            )
            // If the current page already holds the screensaver clock and the service is running,
            // the call turns the screensaver off. Example: stored 2, current page 2, service
            // running gives removal.
            val isCurrentClock = screenSaverPage == findViewById<ViewPager>(R.id.vpClocks).currentItem
            if (isCurrentClock) {
                var serviceFound = false
                val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Detects the service by comparing class names across all running services
                // reported by the system.
                for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (ScreenService::class.java.name == service.service.className) {
                        serviceFound = true
                        break
                    }
                }

                if (serviceFound) {
                    AppPreferences.setInt(
                        "screensaverclock",
                        -1
                    )
                    AppPreferences.setBoolean(
                        "screensaverenable",
                        false
                    )

                    // Below Android Q the service is stopped directly. From Q on, a
                    // ServiceUpdateEvent is posted instead, and its subscribers handle the
                    // shutdown.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                        stopService(Intent(this@MainActivity, ScreenService::class.java))
                    else
                        EventBus.getDefault()
                            .post(ServiceUpdateEvent("screensaver", true))

                    showSnackbar(getString(R.string.msg_screensaver_removed))
                    return
                }
            }

            // On a different page, a running service is left as is and only the stored page
            // changes. Example: stored 2, current 3, service running gives no new start, and the
            // stored page becomes 3.
            if (!isCurrentClock) {
                var serviceFound = false
                val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (ScreenService::class.java.name == service.service.className) {
                        serviceFound = true
                        break
                    }
                }
                if (!serviceFound)
                    ServiceHelper.startService(this@MainActivity, "screensaver")
            } else {
                // Reached when the current page is the screensaver page but the service is not
                // running, so it is started again.
                ServiceHelper.startService(this@MainActivity, "screensaver")
            }

            // Saving the page and the enable flag after any start keeps the toggle check above
            // consistent on the next call.
            AppPreferences.setInt(
                "screensaverclock",
                findViewById<ViewPager>(R.id.vpClocks).currentItem
            )
            AppPreferences.setBoolean("screensaverenable", true)
            showSnackbar(getString(R.string.msg_screensaver_success))
        } else {
            // Asks for READ_PHONE_STATE with the rationale string. The outcome comes back through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission),
                666,
                Manifest.permission.READ_PHONE_STATE
            )
        }
    }

    /**
     * Nothing is done here, because the annotated toggleScreenSaver is re-run on grant.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) = Unit

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to EasyPermissions, which dispatches to the granted or denied
        // callbacks and to the method annotated with the matching code.
        EasyPermissions.onRequestPermissionsResult(requestCode,
            permissions,
            grantResults,
            this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial leads to the system app-settings screen. A plain denial does
        // nothing, so the next toggle asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    private fun openLiveWallpaper() {

        // The page index chooses the wallpaper service: pages 0 to 4 each map to one service. Any
        // other index launches the change intent with no preselected component.
        val index = findViewById<ViewPager>(R.id.vpClocks).currentItem
        try {
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            // Checks that an activity can handle the direct change-live-wallpaper action before
            // putting a component on it.
            if (intent.resolveActivity(AppMusicClocks.appContext().packageManager) !=
                null
            ) {
                when (index) {
                    0 -> {
                        val component = ComponentName(
                            AppMusicClocks.appContext(),
                            AnalogClockOnesService::class.java
                        )
                        intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            component
                        )
                    }
                    1 -> {
                        val component = ComponentName(
                            AppMusicClocks.appContext(),
                            AnalogClockTwoService::class.java
                        )
                        intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            component
                        )
                    }
                    2 -> {
                        val component = ComponentName(
                            AppMusicClocks.appContext(),
                            AnalogClockThreeService::class.java
                        )
                        intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            component
                        )
                    }
                    3 -> {
                        val component = ComponentName(
                            AppMusicClocks.appContext(),
                            AnalogClockForService::class.java
                        )
                        intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            component
                        )
                    }
                    4 -> {
                        val component = ComponentName(
                            AppMusicClocks.appContext(),
                            AnalogClockFiveService::class.java
                        )
                        intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            component
                        )
                    }
                }

                startActivity(intent)
            } else {
                // Falls back to the generic live-wallpaper chooser when the direct action cannot
                // be handled. If neither can be handled, a toast shows an error.
                val chooser = Intent()
                chooser.action = WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER

                if (chooser.resolveActivity(AppMusicClocks.appContext().packageManager) != null) {
                    startActivity(chooser)
                } else {
                    Toast.makeText(
                        AppMusicClocks.appContext(),
                        getString(R.string.wallpaperSetActionError),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: Exception) {
            // Any failure while building or launching the intent shows the same error toast as the
            // unresolved case.
            e.printStackTrace()
            Toast.makeText(
                AppMusicClocks.appContext(),
                getString(R.string.wallpaperSetActionError),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun showSettingsDialog() {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(SettingsDialog(), "settingDialog")
            transaction.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * The snackbar is anchored to the main coordinator layout and given the yellow app colour as
     * its background.
     */
    private fun showSnackbar(message: String) {
        val snackbar = Snackbar.make(
            findViewById<CoordinatorLayout>(R.id.coordinatorLayoutMain),
            message,
            Snackbar.LENGTH_SHORT
        )
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellow))
        snackbar.show()
    }

    companion object {
        /**
         * Lets code holding a MainActivity reference open the language dialog on that activity's
         * fragment manager.
         */
        fun showLanguageDialog(activity: MainActivity) {

            LanguageDialog().show(activity.supportFragmentManager, "languageDialog")
        }
    }

    override fun onClick(v: View?) {
        // Clicks are ignored unless isReady() returns true.
        if (!isReady()) return

        when {
            v == findViewById<FloatingActionButton>(R.id.fab) -> {
                // Users who have not purchased and have an ad loaded see the ad with position 0.
                // That code matches the wallpaper case in onDialogItemSelected.
                if (!AppPreferences.getBoolean("appPurchase", false) &&
                    AppMusicClocks.instance?.adProvider?.isLoaded() == true
                ) {
                    AppMusicClocks.instance?.adProvider?.showAd(position = 0)
                } else {
                    showWallpaperDialog()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_setting, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Returns false while isReady() is false, so the selection is not consumed.
        if (!isReady()) return false
        when {
            // The settings item follows the same ad-or-dialog rule as the fab, using
            // settingsPosition. Every other menu item opens the side menu dialog.
            item!!.itemId == R.id.menusetting -> {
                if (!AppPreferences.getBoolean("appPurchase", false) &&
                    AppMusicClocks.instance?.adProvider?.isLoaded() == true
                ) {
                    AppMusicClocks.instance?.adProvider?.showAd(position = settingsPosition)
                } else {
                    showSettingsDialog()
                }
            }
            else -> SideMenuDialog(SideMenuListener(activity = this)).show(
                supportFragmentManager,
                "sideMenuDialog"
            )
        }
        return true
    }

    // The intent action either opens the settings or carries the index of a clock to set as wallpaper.
    override fun onNewIntent(intent: Intent?) {
        // The widget action is matched without regard to case, and it returns early so its text
        // never reaches the numeric parse below.
        super.onNewIntent(intent)
        if (intent != null && intent.action != null) {
            if (intent.action!!.equals("widget_setting_action", ignoreCase = true)) {
                if (!AppPreferences.getBoolean("appPurchase", false) &&
                    AppMusicClocks.instance?.adProvider?.isLoaded() == true
                ) {
                    AppMusicClocks.instance?.adProvider?.showAd(position = settingsPosition)
                    return
                }
                showSettingsDialog()
                return
            }
        }
        if (intent != null && intent.action != null) {
            try {
                // Any other action is read as a clock index. For example, "3" moves the pager to
                // page 3 and opens wallpaper setup. A non-numeric action throws during toInt and
                // resets pendingClockPosition to 0.
                val action = intent.action
                if (action != null && !TextUtils.isEmpty(action)) {
                    pendingClockPosition = action.toInt()
                    findViewById<ViewPager>(R.id.vpClocks).setCurrentItem(pendingClockPosition, true)
                    openLiveWallpaper()
                }
            } catch (e: Exception) {
                pendingClockPosition = 0
            }
        }
    }

    /**
     * Delivered on the main thread because it builds and shows a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(purchaseUpdateEvent: PurchaseUpdateEvent) {
        // The restore flag only chooses which success message the dialog shows.
        val restore = purchaseUpdateEvent.isRestore
        val dialogBuilder = AlertDialog.Builder(this)

        val inflater = this.layoutInflater

        val dialogView = inflater.inflate(R.layout.dialog_purchase, null)
        dialogBuilder.setView(dialogView)

        val dialog = dialogBuilder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layoutParams = WindowManager.LayoutParams()
        val window: Window? = dialog.window
        // The window attributes are copied when a window exists, then widened to full width with
        // wrapped height.
        if (window != null) {
            layoutParams.copyFrom(window.attributes)
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is not cancelable, so the user can close it only with the OK button and its
        // PurchaseOkListener.
        dialog.setCancelable(false)

        dialogView.findViewById<AppCompatTextView>(R.id.dialog_tvMessagePurchase).text =
            getString(
                if (restore)
                    R.string.msg_restore_pro_success
                else
                    R.string.msg_pro_success
            )
        (dialogView.findViewById<View>(R.id.btnOk) as MaterialButton)
            .setOnClickListener(PurchaseOkListener(activity = this))

        dialog.show()
    }

    /**
     * Maps ad position codes back to actions: 0 opens the wallpaper dialog and settingsPosition
     * opens settings. Other values do nothing.
     */
    override fun onDialogItemSelected(position: Int) {
        when (position) {
            0 -> showWallpaperDialog()
            settingsPosition -> showSettingsDialog()
        }
    }

    public override fun onResume() {
        super.onResume()
        rewardedAd?.resume(this)

        // The check prevents registering twice, because onResume runs on every return to the
        // foreground and EventBus rejects duplicate registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    public override fun onPause() {
        super.onPause()
        rewardedAd?.pause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters here, so events are still delivered while the activity is paused.
        EventBus.getDefault().unregister(this)
    }

    private fun loadRewardedAd() {
        // Loads only when an ad object exists and has no ad already loaded.
        if (rewardedAd != null && !rewardedAd!!.isLoaded) {
            rewardedAd!!.loadAd("ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build())
        }
    }

    override fun onRewardedVideoAdLoaded() {
    }

    override fun onRewardedVideoAdOpened() {
    }

    override fun onRewardedVideoStarted() {
    }

    /**
     * Requests the next rewarded ad as soon as the current one is closed.
     */
    override fun onRewardedVideoAdClosed() {
        loadRewardedAd()
    }

    override fun onRewarded(rewardItem: RewardItem) {
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
    }

    override fun onRewardedVideoCompleted() {
    }
}
