/*
 * Shows the clock's settings screen, copies the stored settings into its controls and writes each
 * change the user makes back into the repository's preferences. createBinding inflates the layout
 * and collects every control into a SettingsBinding. setupListeners routes all controls to this
 * fragment's own handlers, and updateViews and updateSettingsUi push commonRepository.settings
 * into those controls. Each handler writes one preference and then calls saveSettings, which
 * persists the settings while holding a lock on commonRepository and posts AppEvent.SettingUpdate
 * on the default EventBus. Some buttons instead open another activity, a dialog or the colour
 * picker, and the background-image button may show an interstitial ad before it navigates.
 */
package app.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.google.android.material.button.MaterialButton
import com.prilavex.musicclock.R
import com.prilavex.musicclock.ui.ChangePositionActivity
import com.prilavex.musicclock.ui.DialBackgroundChangeActivity
import com.prilavex.musicclock.ui.MainActivity
import com.prilavex.musicclock.widget.CircleAlarmTimerView
import com.prilavex.musicclock.widget.CircularTextView
import app.binding.SettingsBinding
import app.callbacks.WidgetUtils
import org.greenrobot.eventbus.EventBus
import events.AppEvent
import app.listener.IndexListener
import repository.CommonRepository

/**
 * Acts as its own listener for clicks, seek bar moves, radio groups and check boxes. Each handler
 * dispatches on the id of the view that fired. The two onCheckedChanged overloads are told apart
 * only by their parameter types: RadioGroup with an Int, or CompoundButton with a Boolean.
 */
class SettingsFragment : BaseFragment<SettingsBinding>(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener,
    CompoundButton.OnCheckedChangeListener,
    IndexListener {

    /**
     * Every handler reads commonRepository.settings and writes commonRepository.preferences, so
     * this must be assigned before setupListeners, updateViews or any callback runs. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var commonRepository: CommonRepository

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Index changes are ignored here.
     */
    override fun onIndexChanged(index: Int) = Unit

    override fun setupListeners() {
        // Returning false tells the toolbar that the menu click was not handled here.
        binding.toolbar.setOnMenuItemClickListener {
            false
        }

        // Seek bar moves arrive in onProgressChanged, which adds 50 to the progress to get the
        // stored size.
        binding.sbSize.setOnSeekBarChangeListener(this)
        // The three radio groups go to onCheckedChanged(RadioGroup, Int), which tells them apart
        // by group id.
        binding.rgScreenSaver.setOnCheckedChangeListener(this)
        binding.btnBackgroundImage.setOnClickListener(this)
        binding.btnClockAlignAndSize.setOnClickListener(this)
        binding.btnClockHandStyle.setOnClickListener(this)
        binding.btnSetAlarm.setOnClickListener(this)
        binding.btnBackGroundColor.setOnClickListener(this)
        binding.btnDialerNumberColor.setOnClickListener(this)
        binding.btnSpeakTimeBetween.setOnClickListener(this)
        binding.btnSecondColor.setOnClickListener(this)
        binding.btnMinuteHourColor.setOnClickListener(this)
        binding.btnLabelColor.setOnClickListener(this)
        binding.btnDigitalClockColor.setOnClickListener(this)
        binding.btnDateColor.setOnClickListener(this)
        binding.btnResetDefault.setOnClickListener(this)
        // Check boxes go to onCheckedChanged(CompoundButton, Boolean). It stores the flag for the
        // box that fired and then calls saveSettings for any box.
        binding.ckbDialerNumberShow.setOnCheckedChangeListener(this)
        binding.rgSpeakTimeFormat.setOnCheckedChangeListener(this)
        binding.ckbSpeakTime.setOnCheckedChangeListener(this)
        binding.ckbSpeakTimePeriodically.setOnCheckedChangeListener(this)
        binding.ckbInterval5minute.setOnCheckedChangeListener(this)
        binding.ckbInterval10minute.setOnCheckedChangeListener(this)
        binding.ckbInterval15minute.setOnCheckedChangeListener(this)
        binding.ckbInterval20minute.setOnCheckedChangeListener(this)
        binding.ckbInterval25minute.setOnCheckedChangeListener(this)
        binding.ckbInterval30minute.setOnCheckedChangeListener(this)
        binding.ckbInterval45minute.setOnCheckedChangeListener(this)
        binding.ckbInterval50minute.setOnCheckedChangeListener(this)
        binding.ckbInterval1hour.setOnCheckedChangeListener(this)
        binding.ckbShowSecond.setOnCheckedChangeListener(this)
        binding.ckbShowTailHand.setOnCheckedChangeListener(this)
        binding.ckbShowHandMarker.setOnCheckedChangeListener(this)
        binding.ckDigitalClock.setOnCheckedChangeListener(this)
        binding.ckShowDate.setOnCheckedChangeListener(this)
        binding.ckbHideSlideToUnlockLabel.setOnCheckedChangeListener(this)
        binding.rgFont.setOnCheckedChangeListener(this)

        // Every edit of the label goes through both callbacks below. onTextChanged stores the text
        // and afterTextChanged, which Android calls after it, persists it. So each typed or
        // deleted character causes one save and one SettingUpdate event.
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // not needed for this implementation
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The text is trimmed before it is stored, so leading and trailing spaces never
                // reach the preference. Typing " Home " stores "Home".
                commonRepository.preferences.setText(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable) {
                saveSettings()
            }
        }
        // setText in updateSettingsUi also fires this watcher, so loading the stored label writes
        // it back and saves it again.
        binding.edtLabel.addTextChangedListener(textWatcher)

        binding.btnBatteryColor.setOnClickListener(this)
        binding.btnBatteryLevelColor.setOnClickListener(this)
        binding.ckbShowBattery.setOnCheckedChangeListener(this)
    }

    /**
     * Handles the three radio groups by group id. saveSettings runs after the when for every
     * group, including ids that match no branch.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
        when (radioGroup?.id) {
            R.id.rgSpeakTimeFormat -> {
                // Stores true only when rb12hr is the checked button. Any other checked id stores
                // the 24-hour format.
                val isChecked = binding.rgSpeakTimeFormat.checkedRadioButtonId == R.id.rb12hr
                commonRepository.preferences.setTimeFormat12Hr(isChecked)
            }

            R.id.rgScreenSaver -> {
                val checked = binding.rgScreenSaver.checkedRadioButtonId
                // The screen-saver choice is stored as code 1 for rbShowOnLock and 2 for anything
                // else. updateViews and updateSettingsUi read 1 as lock and every other value as
                // unlock.
                if (checked == R.id.rbShowOnLock) {
                    commonRepository.preferences.setScreenSaverClock(1)
                } else {
                    commonRepository.preferences.setScreenSaverClock(2)
                }
            }

            R.id.rgFont -> {
                val checkedRadioButtonId = binding.rgFont.checkedRadioButtonId
                val radioButton = binding.rgFont.findViewById<View>(checkedRadioButtonId)
                // The stored font index is the checked button's position among rgFont's children,
                // not its id. updateSettingsUi checks getChildAt(fontStyle) and updateViews gives
                // child i the typeface for index i. Reordering the children in the layout
                // therefore changes which font each stored index means.
                val index = binding.rgFont.indexOfChild(radioButton)
                commonRepository.preferences.updateFontStyle(index)
            }
        }
        saveSettings()
    }

    /**
     * Handles every button click by view id. Colour buttons open the picker with a setting code
     * and the colour stored now. The other buttons open an activity or a dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBackGroundColor -> {
                // Code 1 makes the picker store the result through setBackgroundColor. The codes
                // must match the when in showColorPicker.
                showColorPicker(1, commonRepository.settings.backgroundColor)
            }

            R.id.btnBackgroundImage -> {
                (requireActivity() as? MainActivity)?.let { mainActivity ->
                    val openBackgroundChange: () -> Unit = {
                        startActivity(
                            Intent(
                                requireActivity(),
                                DialBackgroundChangeActivity::class.java
                            )
                        )
                        onNavigated()
                    }
                    // The navigation action is stored on the activity before any ad check, so it
                    // is already set whichever branch follows. When no ad is shown it is called
                    // directly below. If the host activity is not MainActivity, the click does
                    // nothing.
                    mainActivity.afterAdAction = openBackgroundChange

                    // A loaded interstitial is shown first; otherwise a load is started
                    if (!mainActivity.commonRepository.isPurchased()) {
                        val adManager = mainActivity.commonRepository.adManager
                        // The check for a loaded interstitial and the start of a new load happen
                        // together while holding a lock on adManager. updateViews holds the same
                        // lock while it loads a banner. If no ad is loaded, this click still goes
                        // straight on and the load only helps later clicks.
                        val isReady = synchronized(adManager) {
                            if (adManager.interstitialAd != null) {
                                true
                            } else {
                                adManager.loadInterstitial()
                                false
                            }
                        }
                        // When an ad is ready, it is shown and the method returns, so
                        // openBackgroundChange is not called from here. Purchased users, and
                        // clicks made while no ad is loaded, reach the direct call below.
                        if (isReady) {
                            mainActivity.commonRepository.adManager.showInterstitial(
                                3,
                                mainActivity
                            )
                            return
                        }
                    }
                    openBackgroundChange()
                }
            }

            R.id.btnClockHandStyle -> {
                val handStyles = resources.getStringArray(R.array.clock_hands)
                val builder = AlertDialog.Builder(requireActivity())
                val title = getString(R.string.select_hand_style)
                builder.setTitle(title)
                builder.setCancelable(false)
                val value = commonRepository.settings.handStyle
                // The list preselects the stored handStyle index. Each tap writes setHandStyle at
                // once, but saveSettings runs only on Done. Because the dialog cannot be
                // cancelled, Done is the only way to close it.
                builder.setSingleChoiceItems(handStyles, value) { _, which ->
                    commonRepository.preferences.setHandStyle(which)
                }
                builder.setPositiveButton(getString(R.string.done)) { _, _ -> saveSettings() }
                val dialog = builder.create()
                dialog.show()
            }

            R.id.btnClockAlignAndSize -> {
                startActivity(
                    Intent(
                        requireActivity(),
                        ChangePositionActivity::class.java
                    )
                )
                // onNavigated is called right after startActivity, as it is in the
                // background-image action.
                onNavigated()
            }

            // Battery colours use codes 9 and 10.
            R.id.btnBatteryColor -> {
                showColorPicker(9, commonRepository.settings.batteryColor)
            }

            R.id.btnBatteryLevelColor -> {
                showColorPicker(10, commonRepository.settings.batteryLevelColor)
            }

            R.id.btnSetAlarm -> {
                // The target package name is read from the alarm string resource. The same
                // resource is used again below to build the launch intent.
                val packageName = getString(R.string.alarm)
                // Scans the installed packages for one whose name equals that resource string. A
                // null PackageInfo simply never matches.
                val isAlarmAppInstalled = requireActivity().packageManager.getInstalledPackages(PackageManager
                    .GET_ACTIVITIES).any { packageInfo -> packageInfo?.packageName == packageName }
                if (isAlarmAppInstalled) {
                    // Any Throwable from looking up or starting the launch intent is swallowed, so
                    // the button then does nothing visible.
                    try {
                        val intent = context?.packageManager?.getLaunchIntentForPackage(
                            getString(R.string.alarm)
                        )
                        startActivity(intent)
                    } catch (e: Throwable) {
                        // the clock app could not be opened; nothing else is tried
                    }
                } else {
                    // When the clock app is missing, the first try opens its store details page
                    // through the market: scheme.
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                "market://details?id=com.google.android.deskclock".toUri()
                            )
                        )
                    } catch (e: Throwable) {
                        // This runs only if the market: intent threw. It opens the same details
                        // page as a web address, and this call is not wrapped in a try.
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                "https://play.google.com/store/apps/details?id=com.google.android.deskclock".toUri()
                            )
                        )
                    }
                }
            }

            R.id.btnSecondColor -> {
                showColorPicker(3, commonRepository.settings.secondColor)
            }

            R.id.btnMinuteHourColor -> {
                showColorPicker(4, commonRepository.settings.minuteHourColor)
            }

            R.id.btnLabelColor -> {
                showColorPicker(5, commonRepository.settings.labelColor)
            }

            R.id.btnDialerNumberColor -> {
                showColorPicker(2, commonRepository.settings.dialerNumberColor)
            }

            R.id.btnDigitalClockColor -> {
                showColorPicker(6, commonRepository.settings.digitalClockColor)
            }

            R.id.btnDateColor -> {
                showColorPicker(7, commonRepository.settings.dateColor)
            }

            // The reset dialog uses a custom layout. findRequiredView calls whose result is
            // discarded still throw if the layout lacks that view, so those ids must stay in the
            // layout.
            R.id.btnResetDefault -> {
                val builder = AlertDialog.Builder(requireActivity())
                val dialogView = layoutInflater.inflate(R.layout.dialog_reset_clock, null)
                val btnCancel: MaterialButton = findRequiredView(dialogView, R.id.btnResetNo)
                val btnYes: MaterialButton = findRequiredView(dialogView, R.id.btnResetYes)
                findRequiredView<FrameLayout>(dialogView, R.id.frResetAdview)
                findRequiredView<Guideline>(dialogView, R.id.guideline2)
                val tvMessage: AppCompatTextView = findRequiredView(dialogView, R.id.tvMessage)
                // The layout root must be a ConstraintLayout, or this cast throws
                // ClassCastException.
                builder.setView(dialogView as ConstraintLayout)

                val dialog = builder.create()
                // Must stay before dialog.show(). The window feature can only be requested before
                // the dialog's content is installed, which happens when it is first shown.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Copies the window's current attributes and then overrides only their size,
                // giving a full-width dialog as tall as its content.
                val lp = WindowManager.LayoutParams()
                if (dialog.window != null) {
                    lp.copyFrom(dialog.window!!.attributes)
                }
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.window?.attributes = lp
                // A transparent window background lets the custom layout's own background show
                // instead of the default dialog frame.
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setCancelable(false)

                tvMessage.text = getString(R.string.msg_reset)
                // Defaults are written first, then pushed into the controls, then persisted.
                // Setting the controls fires their listeners wherever a state actually changes,
                // and those listeners write the same default values back and save again.
                btnYes.setOnClickListener {
                    commonRepository.preferences.resetSettings()
                    updateSettingsUi()
                    saveSettings()
                    dialog.dismiss()
                }
                btnCancel.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }

            // The time-range dialog fills the whole window in both directions. Otherwise it is set
            // up like the reset dialog: no title, transparent background, not cancellable.
            R.id.btnSpeakTimeBetween -> {
                val builder = AlertDialog.Builder(requireActivity())
                val dialogView = layoutInflater.inflate(R.layout.dialog_timeselection, null)
                val btnCancel: MaterialButton = findRequiredView(dialogView, R.id.btnCancel)
                val btnSave: MaterialButton = findRequiredView(dialogView, R.id.btnSave)
                findRequiredView<Guideline>(dialogView, R.id.guideline)
                val timeSelectionView: CircleAlarmTimerView =
                    findRequiredView(dialogView, R.id.timeSelectionView)
                val tvEndTime: AppCompatTextView = findRequiredView(dialogView, R.id.tvEndTime)
                findRequiredView<AppCompatTextView>(dialogView, R.id.tvFromTitle)
                val tvStartTime: AppCompatTextView = findRequiredView(dialogView, R.id.tvStartTime)
                findRequiredView<AppCompatTextView>(dialogView, R.id.tvToTitle)
                builder.setView(dialogView as ConstraintLayout)

                val dialog = builder.create()
                dialog.setCancelable(false)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val lp = WindowManager.LayoutParams()
                if (dialog.window != null) {
                    lp.copyFrom(dialog.window!!.attributes)
                }
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
                dialog.window?.attributes = lp
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setCancelable(false)
                // The text views are the only place the chosen range is kept. Save reads the
                // strings from them and stores them exactly as shown.
                timeSelectionView.setOnTimeChangedListener { start, end ->
                    tvStartTime.text = start
                    tvEndTime.text = end
                }
                btnSave.setOnClickListener {
                    commonRepository.preferences.setSpeakTimeStartTime(tvStartTime.text.toString())
                    commonRepository.preferences.setSpeakTimeEndTime(tvEndTime.text.toString())
                    saveSettings()
                    dialog.dismiss()
                }
                btnCancel.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
                // The stored start and end times are shown after show(). If the user saves without
                // moving the selector, these same strings are written back.
                tvStartTime.text = commonRepository.settings.speakTimeStartTime
                tvEndTime.text = commonRepository.settings.speakTimeEndTime
            }
        }
    }

    /**
     * Stored size equals progress plus 50, and updateSettingsUi subtracts the same 50. For
     * example, progress 30 stores 80. This runs for user drags and also for setProgress calls from
     * updateSettingsUi, because fromUser is not checked, and each call saves and posts an event.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val size = progress + 50
        commonRepository.preferences.updateSize(size)
        saveSettings()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Empty body
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Empty body
    }

    override fun onResumeSetup() = Unit

    /**
     * Applies fonts to the font buttons and loads every stored setting into the controls. It then
     * sets the screen-saver row and loads a banner for users who have not purchased.
     */
    override fun updateViews() {
        // 0..5 covers the first six children of rgFont. A child that is missing or not an
        // AppCompatRadioButton is skipped by the safe cast. Child i gets the typeface for font
        // index i.
        for (i in 0..5) {
            (binding.rgFont.getChildAt(i) as? AppCompatRadioButton)
                ?.setTypeface(commonRepository.fontManager.getTypeface(i))
        }
        updateSettingsUi()
        binding.btnSetAlarm.isVisible = true
        // The lock/unlock choice is shown only while the screen saver is enabled. Both radio
        // buttons are set explicitly, with code 1 meaning lock and every other value meaning
        // unlock.
        if (commonRepository.settings.screenSaverEnabled) {
            binding.llScreenSaverClock.isVisible = true
            if (commonRepository.settings.screenSaverClock == 1) {
                binding.rbShowOnLock.isChecked = true
                binding.rbShowOnUnLock.isChecked = false
            } else {
                binding.rbShowOnUnLock.isChecked = true
                binding.rbShowOnLock.isChecked = false
            }
        } else {
            binding.llScreenSaverClock.isVisible = false
        }
        binding.ckbHideSlideToUnlockLabel.isChecked =
            commonRepository.settings.isSlideToUnlockLabelHidden
        // A banner is requested only for users who have not purchased and only when adManager.mode
        // is 1. The mode is read while holding the same adManager lock used by the
        // background-image click.
        if (!commonRepository.isPurchased()) {
            val adContainer = binding.frNativeOne
            commonRepository.adManager.run {
                synchronized(this) {
                    if (mode == 1) {
                        loadBanner(adContainer)
                    }
                }
            }
        }
    }

    /**
     * Inflates the settings layout without attaching it and looks up every view through
     * findRequiredView. A missing id therefore fails at once with its resource name. Lookups whose
     * result is discarded only check that the view exists. The root must be a LinearLayoutCompat.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SettingsBinding {
        val view = layoutInflater.inflate(R.layout.dialog_settings, container, false)
        val batteryGroup: Group = findRequiredView(view, R.id.batteryGroup)
        val btnBackGroundColor: MaterialButton = findRequiredView(view, R.id.btnBackGroundColor)
        val btnBackgroundImage: MaterialButton = findRequiredView(view, R.id.btnBackgroundImage)
        val btnBatteryColor: MaterialButton = findRequiredView(view, R.id.btnBatteryColor)
        val btnBatteryLevelColor: MaterialButton = findRequiredView(view, R.id.btnBatteryLevelColor)
        val btnClockAlignAndSize: MaterialButton = findRequiredView(view, R.id.btnClockAlignAndSize)
        val btnClockHandStyle: MaterialButton = findRequiredView(view, R.id.btnClockHandStyle)
        val btnDateColor: MaterialButton = findRequiredView(view, R.id.btnDateColor)
        val btnDialerNumberColor: MaterialButton = findRequiredView(view, R.id.btnDialerNumberColor)
        findRequiredView<MaterialButton>(view, R.id.btnDialerNumberShow)
        findRequiredView<MaterialButton>(view, R.id.btnDigitalClock)
        val btnDigitalClockColor: MaterialButton = findRequiredView(view, R.id.btnDigitalClockColor)
        val btnLabelColor: MaterialButton = findRequiredView(view, R.id.btnLabelColor)
        val btnMinuteHourColor: MaterialButton = findRequiredView(view, R.id.btnMinuteHourColor)
        val btnResetDefault: MaterialButton = findRequiredView(view, R.id.btnResetDefault)
        val btnSecondColor: MaterialButton = findRequiredView(view, R.id.btnSecondColor)
        val btnSetAlarm: MaterialButton = findRequiredView(view, R.id.btnSetAlarm)
        findRequiredView<MaterialButton>(view, R.id.btnShowBattery)
        findRequiredView<MaterialButton>(view, R.id.btnShowDate)
        findRequiredView<MaterialButton>(view, R.id.btnShowHandMarker)
        findRequiredView<MaterialButton>(view, R.id.btnShowSecond)
        findRequiredView<MaterialButton>(view, R.id.btnShowTailHand)
        findRequiredView<MaterialButton>(view, R.id.btnSpeakTime)
        val btnSpeakTimeBetween: MaterialButton = findRequiredView(view, R.id.btnSpeakTimeBetween)
        findRequiredView<MaterialButton>(view, R.id.btnSpeakTimePeriodically)
        val ckDigitalClock: AppCompatCheckBox = findRequiredView(view, R.id.ckDigitalClock)
        val ckShowDate: AppCompatCheckBox = findRequiredView(view, R.id.ckShowDate)
        val ckbDialerNumberShow: AppCompatCheckBox = findRequiredView(view, R.id.ckbDialerNumberShow)
        val ckbHideSlideToUnlockLabel: AppCompatCheckBox = findRequiredView(view, R.id
            .ckbHideSlideToUnlockLabel)
        val ckbInterval10minute: AppCompatCheckBox = findRequiredView(view, R.id.ckbInterval10minute)
        val ckbInterval15minute: AppCompatCheckBox = findRequiredView(view, R.id.ckbInterval15minute)
        val ckbInterval1hour: AppCompatCheckBox = findRequiredView(view, R.id.ckbInterval1hour)
        val ckbInterval20minute: AppCompatCheckBox = findRequiredView(view, R.id.ckbInterval20minute)
        val ckbInterval25minute: AppCompatCheckBox = findRequiredView(view, R.id.ckbInterval25minute)
        val ckbInterval30minute: AppCompatCheckBox = findRequiredView(view, R.id.ckbInterval30minute)
        val ckbInterval45minute: AppCompatCheckBox = findRequiredView(view, R.id.ckbInterval45minute)
        val ckbInterval50minute: AppCompatCheckBox = findRequiredView(view, R.id.ckbInterval50minute)
        val ckbInterval5minute: AppCompatCheckBox = findRequiredView(view, R.id.ckbInterval5minute)
        val ckbShowBattery: AppCompatCheckBox = findRequiredView(view, R.id.ckbShowBattery)
        val ckbShowHandMarker: AppCompatCheckBox = findRequiredView(view, R.id.ckbShowHandMarker)
        val ckbShowSecond: AppCompatCheckBox = findRequiredView(view, R.id.ckbShowSecond)
        val ckbShowTailHand: AppCompatCheckBox = findRequiredView(view, R.id.ckbShowTailHand)
        val ckbSpeakTime: AppCompatCheckBox = findRequiredView(view, R.id.ckbSpeakTime)
        val ckbSpeakTimePeriodically: AppCompatCheckBox = findRequiredView(view, R.id
            .ckbSpeakTimePeriodically)
        val edtLabel: AppCompatEditText = findRequiredView(view, R.id.edtLabel)
        val frNativeOne: FrameLayout = findRequiredView(view, R.id.frNativeOne)
        val ivCurrentPlanet: AppCompatImageView = findRequiredView(view, R.id.ivCurrentPlanet)
        findRequiredView<LinearLayoutCompat>(view, R.id.llFontStyle)
        findRequiredView<LinearLayoutCompat>(view, R.id.llLabel)
        val llScreenSaverClock: LinearLayoutCompat = findRequiredView(view, R.id.llScreenSaverClock)
        findRequiredView<LinearLayoutCompat>(view, R.id.llSize)
        findRequiredView<LinearLayoutCompat>(view, R.id.llSpeakTimeFormat)
        val llSpeakTimeInterval: LinearLayoutCompat = findRequiredView(view, R.id.llSpeakTimeInterval)
        val rb12hr: AppCompatRadioButton = findRequiredView(view, R.id.rb12hr)
        val rb24hr: AppCompatRadioButton = findRequiredView(view, R.id.rb24hr)
        val rbShowOnLock: AppCompatRadioButton = findRequiredView(view, R.id.rbShowOnLock)
        val rbShowOnUnLock: AppCompatRadioButton = findRequiredView(view, R.id.rbShowOnUnLock)
        val rgFont: RadioGroup = findRequiredView(view, R.id.rgFont)
        val rgScreenSaver: RadioGroup = findRequiredView(view, R.id.rgScreenSaver)
        val rgSpeakTimeFormat: RadioGroup = findRequiredView(view, R.id.rgSpeakTimeFormat)
        val sbSize: AppCompatSeekBar = findRequiredView(view, R.id.sbSize)
        findRequiredView<NestedScrollView>(view, R.id.scrollView)
        val toolbar: Toolbar = findRequiredView(view, R.id.toolbar)
        val tvBackgroundColor: CircularTextView = findRequiredView(view, R.id.tvBackgroundColor)
        val tvBatteryColor: CircularTextView = findRequiredView(view, R.id.tvBatteryColor)
        val tvBatteryLevelColor: CircularTextView = findRequiredView(view, R.id.tvBatteryLevelColor)
        val tvDateColor: CircularTextView = findRequiredView(view, R.id.tvDateColor)
        val tvDialerNumberColor: CircularTextView = findRequiredView(view, R.id.tvDialerNumberColor)
        val tvDigitalClockColor: CircularTextView = findRequiredView(view, R.id.tvDigitalClockColor)
        val tvLabelColor: CircularTextView = findRequiredView(view, R.id.tvLabelColor)
        val tvMinuteHourColor: CircularTextView = findRequiredView(view, R.id.tvMinuteHourColor)
        val tvSecondColor: CircularTextView = findRequiredView(view, R.id.tvSecondColor)
        // Arguments are positional and many share a type, such as MaterialButton or
        // AppCompatCheckBox. Swapping two of the same type still compiles but wires the wrong view
        // into the binding, so this order must follow the SettingsBinding constructor.
        return SettingsBinding(
            view as LinearLayoutCompat,
            batteryGroup,
            btnBackGroundColor,
            btnBackgroundImage,
            btnBatteryColor,
            btnBatteryLevelColor,
            btnClockAlignAndSize,
            btnClockHandStyle,
            btnDateColor,
            btnDialerNumberColor,
            btnDigitalClockColor,
            btnLabelColor,
            btnMinuteHourColor,
            btnResetDefault,
            btnSecondColor,
            btnSetAlarm,
            btnSpeakTimeBetween,
            ckDigitalClock,
            ckShowDate,
            ckbDialerNumberShow,
            ckbHideSlideToUnlockLabel,
            ckbInterval10minute,
            ckbInterval15minute,
            ckbInterval1hour,
            ckbInterval20minute,
            ckbInterval25minute,
            ckbInterval30minute,
            ckbInterval45minute,
            ckbInterval50minute,
            ckbInterval5minute,
            ckbShowBattery,
            ckbShowHandMarker,
            ckbShowSecond,
            ckbShowTailHand,
            ckbSpeakTime,
            ckbSpeakTimePeriodically,
            edtLabel,
            frNativeOne,
            ivCurrentPlanet,
            llScreenSaverClock,
            llSpeakTimeInterval,
            rb12hr,
            rb24hr,
            rbShowOnLock,
            rbShowOnUnLock,
            rgFont,
            rgScreenSaver,
            rgSpeakTimeFormat,
            sbSize,
            toolbar,
            tvBackgroundColor,
            tvBatteryColor,
            tvBatteryLevelColor,
            tvDateColor,
            tvDialerNumberColor,
            tvDigitalClockColor,
            tvLabelColor,
            tvMinuteHourColor,
            tvSecondColor
        )
    }

    // Looks up a view of an inflated layout and fails with the resource name when it is absent
    private fun <T : View> findRequiredView(root: View, id: Int): T =
        root.findViewById<T>(id)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(id)
            )

    /**
     * Opens a circular colour wheel that starts at selectedColor. Picking a colour on the wheel
     * stores nothing. Only the positive button writes the colour for the given code and calls
     * saveSettings, and the negative button just closes the dialog.
     */
    fun showColorPicker(colorSetting: Int, selectedColor: Int) {
        val builder = ColorPickerDialogBuilder.with(requireActivity()).apply {
            setTitle(getString(R.string.cheese_color4))
            initialColor(selectedColor)
            wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
            density(12)
            setOnColorSelectedListener { }
            // colorSetting picks the preference the chosen colour is written to: 1 background, 2
            // dialer number, 3 second, 4 minute and hour, 5 label, 6 digital clock, 7 date, 9
            // battery, 10 battery level. Any other value stores nothing. Callers must use these
            // codes.
            setPositiveButton(getString(R.string.ok)) { _, pickedColor, _ ->
                when (colorSetting) {
                    1 -> commonRepository.preferences.setBackgroundColor(pickedColor)
                    2 -> commonRepository.preferences.setDialerNumberColor(pickedColor)
                    3 -> commonRepository.preferences.setSecondColor(pickedColor)
                    4 -> commonRepository.preferences.setMinuteHourColor(pickedColor)
                    5 -> commonRepository.preferences.setLabelColor(pickedColor)
                    6 -> commonRepository.preferences.setDigitalClockColor(pickedColor)
                    7 -> commonRepository.preferences.setDateColor(pickedColor)
                    9 -> commonRepository.preferences.updateBatteryColor(pickedColor)
                    10 -> commonRepository.preferences.updateBatteryLevelColor(pickedColor)
                }
                saveSettings()
            }
            setNegativeButton(getString(R.string.cancel)) { _, _ -> }
        }
        // The dialog is built from the configured builder and shown right away. Each click opens a
        // new one.
        val colorPickerDialog = builder.build()
        colorPickerDialog.show()
    }

    /**
     * Copies every stored setting into its control. Programmatic changes fire the registered
     * listeners: RadioGroup.check, setChecked and setProgress fire only when the value changes,
     * and setText always fires the text watcher. So calling this writes values back through the
     * handlers and saves several times. The binding must already exist.
     */
    fun updateSettingsUi() {
        val fontButton: AppCompatRadioButton?
        val index = commonRepository.settings.fontStyle
        // If the stored index has no child at that position, getChildAt returns null and no font
        // button is checked here.
        fontButton = binding.rgFont.getChildAt(index) as? AppCompatRadioButton
        fontButton?.isChecked = true

        // This reverses the +50 in onProgressChanged: a stored size of 80 gives progress 30. A
        // size below 50 gives a negative progress, which the SeekBar clamps to its minimum.
        val progress = commonRepository.settings.size - 50
        binding.sbSize.progress = progress

        // Code 1 checks the lock button and any other code checks the unlock button, matching how
        // onCheckedChanged stores the choice.
        if (commonRepository.settings.screenSaverClock == 1) {
            binding.rgScreenSaver.check(R.id.rbShowOnLock)
        } else {
            binding.rgScreenSaver.check(R.id.rbShowOnUnLock)
        }

        // dialBackgroundResId is used directly as a drawable resource id for the preview image.
        val bgResId = commonRepository.settings.dialBackgroundResId
        binding.ivCurrentPlanet.setImageResource(bgResId)

        binding.tvBackgroundColor.setSolidColor(commonRepository.settings.backgroundColor)
        binding.tvDialerNumberColor.setSolidColor(commonRepository.settings.dialerNumberColor)
        binding.tvSecondColor.setSolidColor(commonRepository.settings.secondColor)
        binding.tvMinuteHourColor.setSolidColor(commonRepository.settings.minuteHourColor)
        binding.tvDigitalClockColor.setSolidColor(commonRepository.settings.digitalClockColor)
        binding.tvDateColor.setSolidColor(commonRepository.settings.dateColor)
        binding.tvLabelColor.setSolidColor(commonRepository.settings.labelColor)

        binding.ckbShowSecond.isChecked = commonRepository.settings.showSeconds
        binding.ckbShowTailHand.isChecked = commonRepository.settings.isTailHandShow
        binding.ckbShowHandMarker.isChecked = commonRepository.settings.isShowHandMarker
        binding.ckbSpeakTime.isChecked = commonRepository.settings.isSpeakTime
        binding.ckbDialerNumberShow.isChecked = commonRepository.settings.isShowDialerNumber

        binding.ckbSpeakTimePeriodically.isChecked = commonRepository.settings.isSpeakTimePeriodically
        // The interval row is shown only while periodic speaking is on, the same rule its check
        // box listener applies.
        binding.llSpeakTimeInterval.isVisible = commonRepository.settings.isSpeakTimePeriodically

        // The 24-hour button is always set to the opposite of the 12-hour one, so exactly one of
        // the two is checked.
        binding.rb12hr.isChecked = commonRepository.settings.is12HourFormat
        binding.rb24hr.isChecked = !binding.rb12hr.isChecked

        // setText fires the label watcher, which stores the trimmed text and saves. The cursor is
        // then put at the end of the trimmed text; a label of "Home" puts it at 4. An empty or
        // blank label leaves the selection as is.
        binding.edtLabel.setText(commonRepository.settings.label)
        if (binding.edtLabel.text.toString().trim().isNotEmpty()) {
            binding.edtLabel.setSelection(binding.edtLabel.text.toString().trim().length)
        }

        binding.ckDigitalClock.isChecked = commonRepository.settings.isDigitalClockShow
        binding.ckShowDate.isChecked = commonRepository.settings.isDateShow
        // Each interval flag is independent, so any number of interval boxes can be checked at
        // once.
        binding.ckbInterval5minute.isChecked = commonRepository.settings.isInterval5minute
        binding.ckbInterval10minute.isChecked = commonRepository.settings.isInterval10minute
        binding.ckbInterval15minute.isChecked = commonRepository.settings.isInterval15minute
        binding.ckbInterval20minute.isChecked = commonRepository.settings.isInterval20minute
        binding.ckbInterval25minute.isChecked = commonRepository.settings.isInterval25minute
        binding.ckbInterval30minute.isChecked = commonRepository.settings.isInterval30minute
        binding.ckbInterval45minute.isChecked = commonRepository.settings.isInterval45minute
        binding.ckbInterval50minute.isChecked = commonRepository.settings.isInterval50minute
        binding.ckbInterval1hour.isChecked = commonRepository.settings.isInterval1hour

        binding.tvBatteryColor.setSolidColor(commonRepository.settings.batteryColor)
        binding.tvBatteryLevelColor.setSolidColor(commonRepository.settings.batteryLevelColor)
        binding.ckbShowBattery.isChecked = commonRepository.settings.isBatteryShow
        // The battery colour rows are visible only while the battery display is on, matching the
        // ckbShowBattery handler.
        binding.batteryGroup.isVisible = commonRepository.settings.isBatteryShow
    }

    /**
     * Persists the settings while holding a lock on commonRepository, then posts
     * AppEvent.SettingUpdate on the default EventBus after the lock is released. Nearly every
     * handler ends here, so each change is saved and announced one at a time.
     */
    fun saveSettings() {
        synchronized(commonRepository) {
            commonRepository.settings.saveSetting()
        }
        EventBus.getDefault().post(AppEvent.SettingUpdate)
    }

    /**
     * Writes the flag for the check box that fired. saveSettings runs after the when for every id,
     * including ones that match no branch.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.ckbSpeakTime -> {
                commonRepository.preferences.updateSpeakTime(isChecked)
            }

            R.id.ckbSpeakTimePeriodically -> {
                binding.llSpeakTimeInterval.isVisible = isChecked
                commonRepository.preferences.setSpeakTimePeriodically(isChecked)
                // The settings are persisted here, before the widget service starts, so the new
                // flag is already saved at that point. The shared saveSettings below then persists
                // again and posts the event.
                commonRepository.settings.saveSetting()
                WidgetUtils.startWidgetService(requireActivity())
            }

            R.id.ckbInterval5minute -> {
                commonRepository.preferences.setInterval5minute(isChecked)
            }

            R.id.ckbInterval10minute -> {
                commonRepository.preferences.setInterval10minute(isChecked)
            }

            R.id.ckbInterval15minute -> {
                commonRepository.preferences.setInterval15minute(isChecked)
            }

            R.id.ckbInterval20minute -> {
                commonRepository.preferences.setInterval20minute(isChecked)
            }

            R.id.ckbInterval25minute -> {
                commonRepository.preferences.setInterval25minute(isChecked)
            }

            R.id.ckbInterval30minute -> {
                commonRepository.preferences.setInterval30minute(isChecked)
            }

            R.id.ckbInterval45minute -> {
                commonRepository.preferences.setInterval45minute(isChecked)
            }

            R.id.ckbInterval50minute -> {
                commonRepository.preferences.setInterval50minute(isChecked)
            }

            R.id.ckbInterval1hour -> {
                commonRepository.preferences.setInterval1hour(isChecked)
            }

            R.id.ckbShowSecond -> {
                // The show-second checkbox writes through setShowSeconds.
                commonRepository.preferences.setShowSeconds(isChecked)
            }

            R.id.ckbShowTailHand -> {
                commonRepository.preferences.updateTailHandVisibility(isChecked)
            }

            R.id.ckbShowHandMarker -> {
                commonRepository.preferences.updateHandMarker(isChecked)
            }

            R.id.ckDigitalClock -> {
                commonRepository.preferences.setIsDigitalClockShow(isChecked)
            }

            R.id.ckShowDate -> {
                commonRepository.preferences.updateDateVisibility(isChecked)
            }

            R.id.ckbHideSlideToUnlockLabel -> {
                // The hide-label checkbox's state is passed as is to setSlideToUnlockLabelHidden.
                commonRepository.preferences.setSlideToUnlockLabelHidden(isChecked)
            }

            R.id.ckbDialerNumberShow -> {
                commonRepository.preferences.updateDialerNumber(isChecked)
            }
            R.id.ckbShowBattery -> {
                commonRepository.preferences.setBatteryShow(isChecked)
                // The preference and the battery rows' visibility change together, as
                // updateSettingsUi does when it loads isBatteryShow.
                binding.batteryGroup.isVisible = isChecked
            }
            else -> {}
        }
        saveSettings()
    }
}
