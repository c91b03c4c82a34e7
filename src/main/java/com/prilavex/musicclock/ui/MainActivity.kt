/*
 * Runs the main screen: a swipeable pager of clock pages with buttons to set the shown clock as
 * the live wallpaper, toggle the screen saver, buy the upgrade, open settings, change the clock
 * language and send feedback or share. Intents whose action is a page number select that page and
 * open the wallpaper picker, while the settings action opens settings instead. Actions that may be
 * preceded by an interstitial ad are handed to the ad manager with a code, and it reports the code
 * back through onIndexChanged, which runs the deferred action. Purchase state changes arrive
 * through the view model's LiveData and show a dialog or restart the whole task. Menu and button
 * taps share lastClickTime, which ignores any tap within 500 ms of the previous accepted one.
 */
package com.prilavex.musicclock.ui

import planets.ScreenPagerAdapter
import android.Manifest
import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewbinding.ViewBinding
import app.callbacks.HiltMainActivity
import app.callbacks.MainActivityObserver
import app.callbacks.PurchaseListener
import app.callbacks.WidgetUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.prilavex.musicclock.BuildConfig
import com.prilavex.musicclock.R
import com.prilavex.musicclock.service.Clock0Service
import com.prilavex.musicclock.service.Clock10Service
import com.prilavex.musicclock.service.Clock11Service
import com.prilavex.musicclock.service.Clock1Service
import com.prilavex.musicclock.service.Clock2DigitalService
import com.prilavex.musicclock.service.Clock3Service
import com.prilavex.musicclock.service.Clock4Service
import com.prilavex.musicclock.service.Clock5Service
import com.prilavex.musicclock.service.Clock6Service
import com.prilavex.musicclock.service.Clock7Service
import com.prilavex.musicclock.service.Clock8MinimalService
import com.prilavex.musicclock.service.Clock9RomanService
import com.prilavex.musicclock.service.WidgetAndScreenSaverService
import com.prilavex.musicclock.viewmodels.InAppViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.binding.MainActivityBinding
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import language.CancelListener
import language.LanguageClickListener
import language.SaveLanguageListener
import app.listener.IndexListener
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import purchase.PurchaseState
import repository.CommonRepository
import settings.PurchaseDialog
import settings.RateAppDialog
import app.settings.SettingsFragment
import tasks.ClockPageTransformer

/**
 * Serves as the view for each button itself through onClick, receives permission results from
 * EasyPermissions and receives ad completion codes as the ad manager's IndexListener.
 */
@AndroidEntryPoint
class MainActivity : HiltMainActivity<MainActivityBinding>(), View.OnClickListener, EasyPermissions.PermissionCallbacks, IndexListener {

    /**
     * Assigned in onCreate and attached to vpClocks in initViews, which sets every page the pager
     * shows.
     */
    private lateinit var pagerAdapter: ScreenPagerAdapter
    /**
     * Holds the page number parsed from the last intent action, or 0 when that action could not be
     * parsed or applied.
     */
    private var pendingPage: Int = 0
    /**
     * Registered as a lifecycle observer in onCreate; its purchaseStateLiveData drives the
     * observer in setupListeners.
     */
    val viewModel: InAppViewModel by viewModels()

    @Inject
    lateinit var commonRepository: CommonRepository

    /**
     * Keeps the last settings dialog shown so that showSettingsDialog can dismiss it before
     * showing a new one, which keeps only one open.
     */
    private var settingsDialog: SettingsFragment? = null

    /**
     * Run when the ad manager reports code 3; if it is null, that code does nothing.
     */
    var afterAdAction: (() -> Unit)? = null

    /**
     * True when the activity is rebuilt from saved state, which stops initViews from replaying the
     * launch intent a second time.
     */
    private var recreated = false

    /**
     * recreated and pagerAdapter are both set before super.onCreate, so they are already in place
     * for anything the base class does during creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        pagerAdapter = ScreenPagerAdapter(supportFragmentManager, lifecycle)
        recreated = savedInstanceState != null
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(viewModel)
        // Makes onIndexChanged the target for the codes that openSettings and other callers hand
        // to the ad manager.
        commonRepository.adManager.listener = this
    }

    override fun inflateBinding(): ViewBinding {
        return MainActivityBinding.inflate(layoutInflater)
    }

    /**
     * Casts the base class's viewBinding on every access, so it is only valid after inflateBinding
     * has supplied the MainActivityBinding.
     */
    private val binding: MainActivityBinding
        get() = viewBinding as MainActivityBinding

    override fun getRepository(): CommonRepository = commonRepository

    override fun getDrawerLayout(): DrawerLayout = binding.drawerLayout

    /**
     * Configures the drawer state transitions to dynamically morph the Bottom App Bar graphics.
     */
    override fun setupDrawerListener() {
        // Making the bottom bar the support action bar sends its navigation icon and menu taps to
        // onOptionsItemSelected and places the menu from onCreateOptionsMenu on it.
        setSupportActionBar(binding.bottomAppBar)
        binding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerStateChanged(newState: Int) {}
            // While the drawer is open the navigation icon becomes a back arrow and the first menu
            // item is hidden. getItem(0) throws if the menu has not been inflated yet, and that
            // exception is ignored.
            override fun onDrawerOpened(drawerView: View) {
                binding.bottomAppBar.navigationIcon =
                    ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_back)
                try {
                    binding.bottomAppBar.menu.getItem(0).isVisible = false
                } catch (e: Exception) {
                }
            }

            // Reverses the open state: the menu icon returns and the first menu item is shown
            // again.
            override fun onDrawerClosed(drawerView: View) {
                binding.bottomAppBar.navigationIcon =
                    ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_menu)
                try {
                    binding.bottomAppBar.menu.getItem(0).isVisible = true
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Every button reports to onClick, which picks the action by view id.
     */
    override fun setupListeners() {
        binding.btnMainSetWallpaper.setOnClickListener(this)
        binding.btnMainScreenSaver.setOnClickListener(this)
        binding.btnUpgradeToPro.setOnClickListener(this)
        binding.btnSettings.setOnClickListener(this)
        binding.btnMoreApps.setOnClickListener(this)
        binding.btnFeedback.setOnClickListener(this)
        binding.btnContactUs.setOnClickListener(this)
        binding.btnShareOnSocialMedia.setOnClickListener(this)
        binding.btnClockLanguage.setOnClickListener(this)
        // Reacts to changes of the purchase state.
        viewModel.purchaseStateLiveData.observe(this, MainActivityObserver({ purchaseState ->
            when (purchaseState) {
                // PURCHASED and RESTORED both show the purchase dialog and differ only in the
                // isRestore flag.
                PurchaseState.PURCHASED -> WidgetUtils.showPurchaseDialog(
                    this@MainActivity, isRestore = false
                )

                PurchaseState.RESTORED -> WidgetUtils.showPurchaseDialog(
                    this@MainActivity, isRestore = true
                )

                // Starts a fresh MainActivity in a cleared new task and finishes this one and
                // every activity below it in the task, so the whole UI is rebuilt from scratch.
                // Any other state is ignored.
                PurchaseState.RECREATE -> {
                    startActivity(
                        Intent(this@MainActivity, MainActivity::class.java).apply {
                            addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                        }
                    )
                    finishAffinity()
                }

                else -> {}
            }
        }, 0))
    }

    /**
     * The first item of this menu is the one the drawer listener hides and shows.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_setting, menu)
        return true
    }

    /**
     * Called for later intents and, from initViews, for the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val action = intent.action
            if (action != null) {
                // The action is either the settings shortcut or the index of a clock page.
                if (action.equals("widget_setting_action", ignoreCase = true)) {
                    openSettings()
                } else {
                    // For action "4", pendingPage becomes 4, page 4 is selected and the picker
                    // opens preset to Clock4Service. A blank action does nothing. An action such
                    // as "abc" makes toInt throw, which is caught below and resets pendingPage to
                    // 0 without moving the pager.
                    val result = runCatching {
                        if (!action.isBlank()) {
                            pendingPage = action.toInt()
                            binding.vpClocks.setCurrentItem(pendingPage)
                            setLiveWallpaper()
                        }
                    }
                    if (result.exceptionOrNull() != null) {
                        pendingPage = 0
                    }
                }
            }
        }
    }

    /**
     * Initializes the drawer, the clock pager, the ads and the launch prompts.
     */
    override fun initViews() {
        with(binding) {
            // Locked closed, the drawer cannot be opened by a swipe. Only openDrawer in
            // onOptionsItemSelected, run from the navigation icon, opens it.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            // Decided once per activity instance, so after a purchase the button only disappears
            // through the RECREATE restart or a later creation.
            btnUpgradeToPro.visibility =
                if (commonRepository.isPurchased()) View.GONE else View.VISIBLE

            // Attach the adapter to the ViewPager2
            vpClocks.adapter = pagerAdapter
            vpClocks.setPageTransformer(ClockPageTransformer(5, this@MainActivity))
            // Connect the indicator to ViewPager2
            dotsIndicator.setViewPager2(vpClocks)
            // The launch intent goes through the same path as later intents, so a cold start with
            // a page-index action selects that page and opens the wallpaper picker. This only
            // works because it runs after the adapter is attached. A recreated activity (after a
            // rotation, say) keeps its page and does not replay the intent.
            if (!recreated) onNewIntent(this@MainActivity.intent)
            // Purchased users get no banner and no preloaded interstitial. The preload is what
            // lets openSettings find hasInterstitial true later.
            if (!commonRepository.isPurchased()) {
                commonRepository.adManager.showBannerIfEnabled(frHomeBanner)
                commonRepository.adManager.loadInterstitial()
            }
            val preferences = commonRepository.preferences
            val currentLaunchCount = preferences.getLaunchCount()
            // Checks whether battery optimization still applies to this app
            var isBatteryOptimized = false
            // Any failure while querying PowerManager leaves isBatteryOptimized false, which skips
            // the rate prompt. Below API 23 the query is never made, so the prompt never shows
            // there.
            runCatching {
                val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    isBatteryOptimized = !powerManager.isIgnoringBatteryOptimizations(packageName)
                }
            }
            // The launch count is read before this launch's increment, so stored counts 3, 6, 9
            // and so on show the prompt, as long as the app is still battery optimized and not yet
            // rated. A stored count of 4 skips it and then becomes 5.
            if (isBatteryOptimized) {
                if (currentLaunchCount % 3 == 0 && !preferences.isRated()) {
                    RateAppDialog().show(
                        supportFragmentManager,
                        RateAppDialog::class.java.simpleName
                    )
                }
            }
            // Once the app is rated, the counter stops advancing and stays at its last value.
            if (!preferences.isRated()) {
                preferences.setLaunchCount(currentLaunchCount + 1)
            }
        }
    }

    /**
     * Opens settings from the menu item, otherwise toggles the navigation drawer.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // lastClickTime is shared with onClick. A tap at 1000 ms followed by one at 1400 ms is
        // dropped, because the gap of 400 is under 500, but a tap at 1600 ms goes through. A
        // dropped tap returns false, so the item is not reported as handled.
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastClickTime < 500L) return false
        lastClickTime = SystemClock.elapsedRealtime()
        if (item.itemId == R.id.menusetting) {
            openSettings()
        } else {
            val drawerLayout = binding.drawerLayout
            val isOpen = drawerLayout.isDrawerOpen(GravityCompat.START)
            if (isOpen) {
                drawerLayout.closeDrawers()
            } else {
                drawerLayout.openDrawer(GravityCompat.START)
            }
        }
        return true
    }

    /**
     * Shows an interstitial ad when one is ready, otherwise opens the settings dialog.
     */
    fun openSettings() {
        // Pro users, and anyone with no interstitial loaded, go straight to the dialog. Otherwise
        // the ad manager is given the index 2. If it reports that index back through
        // onIndexChanged, showSettingsDialog runs once the ad is finished.
        if (commonRepository.isPurchased() || !commonRepository.adManager.hasInterstitial) {
            showSettingsDialog()
        } else {
            commonRepository.adManager.showInterstitial(
                2,
                this@MainActivity
            )
        }
    }

    /**
     * Launches the Android system's "Choose Wallpaper" interface specifically filtered to our live service.
     */
    private fun setLiveWallpaper() {
        // The page is read once before the intent is built. Pages 0 to 11 each preset their own
        // wallpaper service, and any other page leaves the component extra unset.
        val currentItem = binding.vpClocks.currentItem
        val result = runCatching {
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            if (intent.resolveActivity(packageManager) != null) {
                when (currentItem) {
                    0 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock0Service::class.java)
                    )

                    1 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock1Service::class.java)
                    )

                    2 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock2DigitalService::class.java)
                    )

                    3 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock3Service::class.java)
                    )

                    4 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock4Service::class.java)
                    )

                    5 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock5Service::class.java)
                    )

                    6 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock6Service::class.java)
                    )

                    7 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock7Service::class.java)
                    )

                    8 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock8MinimalService::class.java)
                    )

                    9 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock9RomanService::class.java)
                    )

                    10 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock10Service::class.java)
                    )

                    11 -> intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(this, Clock11Service::class.java)
                    )
                }
                startActivity(intent)
            } else {
                // If no activity accepts the preset picker, the general live wallpaper chooser is
                // tried, and a toast is shown if that is missing as well.
                val chooserIntent = Intent()
                chooserIntent.action = WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER
                if (chooserIntent.resolveActivity(packageManager) != null) {
                    startActivity(chooserIntent)
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.wallpaperSetActionError),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // A failure anywhere above, such as startActivity throwing, shows the same error toast as
        // the case with no picker.
        if (result.exceptionOrNull() != null) {
            Toast.makeText(
                this@MainActivity,
                getString(R.string.wallpaperSetActionError),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Show the settings dialog
     */
    private fun showSettingsDialog() {
        // Any exception from dismissing or showing is swallowed. In that case settingsDialog is
        // only replaced once show has returned.
        runCatching {
            settingsDialog?.dialog?.dismiss()
            val dialog = SettingsFragment()
            dialog.show(supportFragmentManager, SettingsFragment::class.java.simpleName)
            settingsDialog = dialog
        }
    }

    /**
     * Displays a [Snackbar] with custom styling and message.
     *
     * @param message The message to display inside the snackbar.
     * @param isSuccess Whether the operation was successful for coloring purpose.
     */
    private fun showSnackbar(message: String, isSuccess: Boolean) {
        // The snackbar is attached to the root view, with a green background for success and red
        // for the removal message.
        val snackbar = Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT)
        snackbar.view.setBackgroundColor(
            ContextCompat.getColor(
                this@MainActivity,
                if (isSuccess) R.color.color_green else R.color.color_red
            )
        )
        snackbar.show()
    }

    /**
     * EasyPermissions calls this method again once the permission for request code 666 is granted,
     * so the code must match the one passed to requestPermissions below.
     */
    @AfterPermissionGranted(666)
    fun toggleScreenSaver() {
        val isGranted: Boolean = EasyPermissions.hasPermissions(
            this,
            Manifest.permission.READ_PHONE_STATE
        )
        if (isGranted) {
            // With the service running, tapping on the saver page turns the saver off, and tapping
            // on another page moves the saver to that page. If the service is not running, it is
            // started and the saver is set to this page. For example, with the saved page 3,
            // current page 3 and the service stopped, the last branch runs and turns the saver
            // back on.
            val isScreenSaverPage: Boolean =
                commonRepository.preferences.getScreenSaverPage() == binding.vpClocks.currentItem
            if (isScreenSaverPage && WidgetUtils.isWidgetServiceRunning(this)) {
                commonRepository.preferences.apply {
                    setScreenSaverPage(-1)
                    setScreenSaverEnabled(false)
                }
                showSnackbar(getString(R.string.msg_screensaver_removed), false)
                binding.btnMainScreenSaver.text = getString(R.string.set_screen_saver)
                // The service is stopped only when no widget is placed and speech is not playing,
                // since it also serves those.
                if (!WidgetUtils.hasAnyWidgetPlaced(this) && !commonRepository.speakManager.isPlaying()) {
                    stopService(Intent(this, WidgetAndScreenSaverService::class.java))
                }
            } else if (!isScreenSaverPage && WidgetUtils.isWidgetServiceRunning(context = this)) {
                commonRepository.preferences.apply {
                    setScreenSaverPage(binding.vpClocks.currentItem)
                    setScreenSaverEnabled(true)
                }
                showSnackbar(getString(R.string.msg_screensaver_success), true)
                binding.btnMainScreenSaver.text = getString(R.string.stop_screen_saver)
            } else {
                WidgetUtils.startWidgetService(context = this)
                commonRepository.preferences.apply {
                    setScreenSaverPage(binding.vpClocks.currentItem)
                    setScreenSaverEnabled(true)
                }
                showSnackbar(getString(R.string.msg_screensaver_success), true)
                binding.btnMainScreenSaver.text = getString(R.string.stop_screen_saver)
            }
            // Text to speech is set up again after every toggle, under the same lock as other code
            // synchronizing on commonRepository.
            synchronized(commonRepository) {
                commonRepository.speakManager.initTextToSpeech()
            }
        } else {
            // Without the permission, a rationale is shown and the system request is made. The
            // result goes to onRequestPermissionsResult, which lets EasyPermissions rerun this
            // method.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission),
                666,
                Manifest.permission.READ_PHONE_STATE
            )
        }
    }

    @SuppressLint("UseKtx")
    override fun onClick(view: View?) {
        // The drawer closes before the debounce check, so even a dropped tap closes it.
        binding.drawerLayout.closeDrawers()
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastClickTime < 500L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        when (view?.id) {
            R.id.btnMainSetWallpaper -> setLiveWallpaper()
            R.id.btnMainScreenSaver -> toggleScreenSaver()
            R.id.btnUpgradeToPro -> PurchaseDialog(
                PurchaseListener(
                    this@MainActivity
                )
            ).show(
                supportFragmentManager, PurchaseDialog::class.java.simpleName
            )

            R.id.btnSettings -> {
                openSettings()
            }

            R.id.btnMoreApps -> {
                // runCatching absorbs the failure when no app can open the link.
                runCatching {
                    startActivity(
                        Intent(Intent.ACTION_VIEW, getString(R.string.developer_account).toUri())
                    )
                }
            }

            R.id.btnFeedback -> {
                // The mail body adds device model, maker, brand, SDK level, release and version
                // code. If no app handles the mailto intent, the fallback plain-text chooser sends
                // feedback_body instead, without those details.
                runCatching {
                    val message = getString(R.string.email_body) + "\n\n\n" +
                            "\n\nModel :" + Build.MODEL +
                            "\nMANUFACTURER :" + Build.MANUFACTURER +
                            "\nBRAND :" + Build.BRAND +
                            "\nSDK_INT :" + Build.VERSION.SDK_INT +
                            "\nRELEASE :" + Build.VERSION.RELEASE +
                            "\nVERSION_CODE :${BuildConfig.VERSION_CODE}"

                    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                        data = getString(R.string.contact_mailto).toUri()
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_email)))
                        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject))
                        putExtra(Intent.EXTRA_TEXT, message)
                    }

                    if (emailIntent.resolveActivity(packageManager) != null) {
                        startActivity(emailIntent)
                    } else {
                        // Fallback: use generic sharing/email chooser
                        val fallbackIntent = Intent(Intent.ACTION_SEND).apply {
                            type = getString(R.string.text_plain)
                            putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_email)))
                            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject))
                            putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_body))
                        }
                        startActivity(
                            Intent.createChooser(
                                fallbackIntent,
                                getString(R.string.send_email)
                            )
                        )
                    }
                }
            }

            R.id.btnContactUs -> {
                // Differs from feedback only in the subject and in the fallback body, which is
                // email_body without the device details.
                runCatching {
                    val message = getString(R.string.email_body) + "\n\n\n" +
                            "\n\nModel :" + Build.MODEL +
                            "\nMANUFACTURER :" + Build.MANUFACTURER +
                            "\nBRAND :" + Build.BRAND +
                            "\nSDK_INT :" + Build.VERSION.SDK_INT +
                            "\nRELEASE :" + Build.VERSION.RELEASE +
                            "\nVERSION_CODE :${BuildConfig.VERSION_CODE}"

                    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                        data = getString(R.string.contact_mailto).toUri()
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_email)))
                        putExtra(
                            Intent.EXTRA_SUBJECT,
                            getString(R.string.email_subject)
                        )
                        putExtra(Intent.EXTRA_TEXT, message)
                    }

                    if (emailIntent.resolveActivity(packageManager) != null) {
                        startActivity(emailIntent)
                    } else {
                        // Fallback: use generic sharing/email chooser
                        val fallbackIntent = Intent(Intent.ACTION_SEND).apply {
                            type = getString(R.string.text_plain)
                            putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_email)))
                            putExtra(
                                Intent.EXTRA_SUBJECT,
                                getString(R.string.email_subject)
                            )
                            putExtra(
                                Intent.EXTRA_TEXT, getString(R.string.email_body)
                            )
                        }
                        startActivity(
                            Intent.createChooser(
                                fallbackIntent,
                                getString(R.string.send_email)
                            )
                        )
                    }
                }
            }

            R.id.btnShareOnSocialMedia -> {
                runCatching {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = getString(R.string.text_plain)
                        // The shared link is the store URL string with this package name appended.
                        val playStoreLink: String = getString(R.string.app_play_store_url) +
                                packageName
                        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        putExtra(Intent.EXTRA_TEXT, playStoreLink)
                    }
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)))
                }
            }

            R.id.btnClockLanguage -> {
                val currentLanguage = commonRepository.preferences.getClockLanguage()
                // The IntRef is a mutable box handed to both the item listener and the save
                // listener, so both work on the same selected index. The starting selection is the
                // saved language.
                val selectedLanguageHolder = Ref.IntRef()
                selectedLanguageHolder.element = commonRepository.preferences.getClockLanguage()
                val languages = resources.getStringArray(R.array.clock_language)

                MaterialAlertDialogBuilder(this).apply {
                    setTitle(R.string.choose_language)
                    // Not cancelable, so the dialog closes only through its Save or Cancel button.
                    setCancelable(false)
                    setSingleChoiceItems(languages, currentLanguage, LanguageClickListener(selectedLanguageHolder))
                    setPositiveButton(R.string.save, SaveLanguageListener(currentLanguage, selectedLanguageHolder, commonRepository, this@MainActivity))
                    setNegativeButton(R.string.cancel, CancelListener())
                    show()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions is what leads to onPermissionsGranted or
        // onPermissionsDenied and to the rerun of methods marked AfterPermissionGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        // Only a permanent denial opens the dialog leading to the app's system settings. An
        // ordinary denial does nothing here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    /**
     * Nothing is needed here, because a grant reruns toggleScreenSaver through its annotation.
     */
    override fun onPermissionsGranted(requestCode: Int, grantedList: MutableList<String?>) {}

    override fun onResume() {
        super.onResume()
        // Sets the button to the stop label when the shown page is the screen saver page.
        // Otherwise the label is left as it is.
        if (commonRepository.preferences.getScreenSaverPage() == binding.vpClocks.currentItem) {
            binding.btnMainScreenSaver.text = getString(R.string.stop_screen_saver)
        }
        // When checkCooldown(3L) returns true, the settings button is hidden.
        if (checkCooldown(3L)) {
            binding.btnSettings.visibility = View.GONE
        }
    }

    companion object {
        /**
         * The code that onIndexChanged maps to opening the wallpaper picker.
         */
        const val INITIAL_INDEX = 0
    }

    /**
     * These indexes are the codes the ad manager reports back through this listener, and
     * openSettings passes 2 so that showSettingsDialog follows the ad. Index 1 reruns the screen saver
     * toggle, and index 3 calls afterAdAction only if one is set.
     */
    override fun onIndexChanged(index: Int) {
        when (index) {
            // Any code other than 0 to 3 is ignored.
            INITIAL_INDEX -> setLiveWallpaper()
            1 -> toggleScreenSaver()
            2 -> showSettingsDialog()
            3 -> afterAdAction?.invoke()
        }
    }

}
