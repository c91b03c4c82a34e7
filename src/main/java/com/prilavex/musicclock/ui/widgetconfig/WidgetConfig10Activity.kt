/*
 * Same configuration flow as the Clock0 screen, but the preview bitmap comes from
 * Clock10ViewModel. Done hands the widget id back as RESULT_OK, starts the widget service and
 * closes. Cancel closes without a result, and the ad banner appears only for users who have not
 * purchased.
 */
package com.prilavex.musicclock.ui.widgetconfig

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.viewbinding.ViewBinding
import com.prilavex.musicclock.R
import com.prilavex.musicclock.viewmodels.Clock10ViewModel
import app.callbacks.WidgetUtils.startWidgetService
import app.binding.WidgetConfigBinding
import repository.CommonRepository
import app.widgetconfig.inject.WidgetConfigBase

class WidgetConfig10Activity : WidgetConfigBase(), View.OnClickListener {

    private val viewModel: Clock10ViewModel by viewModels()

    /**
     * Has to be set before refreshAndShowAd, because reading an unassigned lateinit property
     * throws.
     */
    lateinit var commonRepository: CommonRepository

    override fun setupObservers() {

        viewModel.bitmap.observe(this) { bitmap ->
            bitmap?.let { bm ->
                if (!bm.isRecycled) {
                    binding.clockPreview.setImageBitmap(bm)
                }
            }
        }

        // Each button click lands in onClick, which chooses the action by view id.
        binding.settingsButton.setOnClickListener(this)
        binding.doneButton.setOnClickListener(this)
        binding.cancelButton.setOnClickListener(this)
    }

    override fun refreshAndShowAd() {
        viewModel.initClock()
        if (!commonRepository.isPurchased()) {
            commonRepository.adManager.loadBanner(binding.adContainer)
        }
    }

    override fun inflateBinding(): ViewBinding {
        return WidgetConfigBinding.inflate(layoutInflater)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSettings -> openSettings()
            R.id.btnDone -> {
                // If appWidgetId is null, setResult is skipped and the default cancelled result
                // stands, but the widget service still starts.
                appWidgetId?.let {
                    val resultValue = Intent().putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        appWidgetId
                    )
                    setResult(Activity.RESULT_OK, resultValue)
                }
                startWidgetService(this)
                finish()
            }
            R.id.btnCancel -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing runs after super.onDestroy, so the base class tears down first.
        viewModel.release()
    }
}
