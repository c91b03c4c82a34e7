/*
 * Shows the current dial background in a preview above a three-column grid of choices from
 * PlanetAdapter. A pick is written through the preferences, saved, announced with
 * AppEvent.SettingUpdate and shown in the preview, and then the whole grid is rebound. A banner ad
 * is requested only when the app is not purchased.
 */
package com.prilavex.musicclock.ui

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.RecyclerScreenBinding
import app.callbacks.HiltDialBackgroundChangeActivity
import com.prilavex.musicclock.R
import events.AppEvent
import org.greenrobot.eventbus.EventBus
import planets.PlanetAdapter
import repository.CommonRepository

/**
 * Lists the dial backgrounds; a tap saves the chosen one, which the faces then draw.
 */
class DialBackgroundChangeActivity : HiltDialBackgroundChangeActivity() {

    /**
     * Read right after super.onCreate returns, so it must be injected by then.
     */
    lateinit var commonRepository: CommonRepository
    private lateinit var binding: RecyclerScreenBinding

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_dial_background, null) as ConstraintLayout
        binding = RecyclerScreenBinding(
            view, view.findViewById(R.id.frameLayout), view.findViewById(R.id.imageView),
            view.findViewById(R.id.recyclerView), view.findViewById(R.id.toolbar)
        )
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.imageView.setImageResource(commonRepository.settings.dialBackgroundResId)
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        // The adapter gets the settings object itself, and the callback below receives the chosen
        // resource id.
        binding.recyclerView.adapter = PlanetAdapter(commonRepository.settings) { resId ->
            commonRepository.preferences.setDialBackgroundResId(resId)
            commonRepository.settings.saveSetting()
            EventBus.getDefault().post(AppEvent.SettingUpdate)
            binding.imageView.setImageResource(resId)
            // Rebinds every cell so any cell that depends on the current setting redraws. The
            // SuppressLint on onCreate silences the lint warning for this full refresh.
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
        if (!commonRepository.isPurchased()) {
            // frameLayout serves as the banner's container.
            commonRepository.adManager.showBannerIfEnabled(binding.frameLayout)
        }
    }
}
