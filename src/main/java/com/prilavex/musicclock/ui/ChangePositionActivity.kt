/*
 * Lets the user shift the clock: the seek bar sets the vertical offset and the two buttons step
 * the horizontal offset by 10. Every change is written through the preferences, saved, announced
 * with AppEvent.SettingUpdate, and then passed to a ClockInvalidator. The repository is reached
 * through the clock view, so nothing may use it before binding is assigned in onCreate.
 */
package com.prilavex.musicclock.ui

import android.os.Bundle
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.binding.ClockSettingsBinding
import app.callbacks.ClockInvalidator
import app.callbacks.HiltChangePositionActivity
import com.prilavex.musicclock.R
import com.prilavex.musicclock.viewmodels.ChangePositionViewModel
import com.prilavex.musicclock.widget.ViewClock
import events.AppEvent
import org.greenrobot.eventbus.EventBus
import repository.CommonRepository

/**
 * Moves the clock: the seek bar sets its vertical offset, the two buttons move it towards the
 * start or the end; the preview and the faces follow each change.
 */
class ChangePositionActivity : HiltChangePositionActivity() {

    lateinit var binding: ClockSettingsBinding
    private val viewModel: ChangePositionViewModel by viewModels()

    /**
     * Read from the clock view on each access. The view is injected in its own init, so this works
     * once binding holds it.
     */
    private val repository: CommonRepository
        get() = (binding.clockView as ViewClock).commonRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_change_position, null) as ConstraintLayout
        binding = ClockSettingsBinding(
            view, view.findViewById(R.id.seekBar), view.findViewById(R.id.clockView),
            view.findViewById(R.id.fabStart), view.findViewById(R.id.fabEnd), view.findViewById(R.id.contentLayout)
        )
        setContentView(binding.root)
        val seekBar = binding.seekBar as AppCompatSeekBar
        val invalidator = ClockInvalidator(this)
        // Offsets run from -100 to 100; the bar from 0 to 200.
        viewModel.position.observe(this, Observer { seekBar.progress = it + 100 })
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps the bar back to an offset: progress 0 gives -100, 100 gives 0 and 200 gives
                // 100.
                repository.preferences.setVerticalOffset(progress - 100)
                saveSettings()
                // The invalidator receives the raw progress, 0 to 200, not the offset.
                invalidator(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
        binding.fabStart.setOnClickListener { moveHorizontally(-10, invalidator) }
        binding.fabEnd.setOnClickListener { moveHorizontally(10, invalidator) }
    }

    private fun moveHorizontally(step: Int, invalidator: ClockInvalidator) {
        // Clamped to -100..100: from 95, one more press of the end button gives 105, which is
        // stored as 100.
        val offset = (repository.settings.horizontalOffset + step).coerceIn(-100, 100)
        repository.preferences.setHorizontalOffset(offset)
        saveSettings()
        invalidator(offset)
    }

    /**
     * Saves before posting, so a subscriber that reads the settings when the event arrives sees
     * the new value.
     */
    private fun saveSettings() {
        repository.settings.saveSetting()
        EventBus.getDefault().post(AppEvent.SettingUpdate)
    }
}
