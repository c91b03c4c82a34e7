/*
 * Configures a placed clock widget: Clock11ViewModel renders clock bitmaps that fill the preview,
 * a banner ad loads for users without a purchase, and the done button returns the widget id to the
 * host and starts the widget service. WidgetConfigBase calls the overrides below, and the view
 * model is released when the activity is destroyed.
 */
package com.prilavex.musicclock.ui.widgetconfig

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import app.binding.WidgetConfigBinding
import app.callbacks.WidgetUtils.startWidgetService
import com.prilavex.musicclock.R
import com.prilavex.musicclock.viewmodels.Clock11ViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.widgetconfig.inject.WidgetConfigBase
import javax.inject.Inject
import repository.CommonRepository

@AndroidEntryPoint
class WidgetConfig11Activity : WidgetConfigBase(), View.OnClickListener {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Set by Hilt field injection, so reading it before injection throws.
     */
    @Inject
    lateinit var commonRepository: CommonRepository

    private val viewModel: Clock11ViewModel by viewModels()

    override fun setupObservers() {
        // With the activity as owner, updates arrive only while it is started, and the observer is
        // removed when it is destroyed.
        viewModel.bitmap.observe(this) { bitmap ->
            // Skip bitmaps that have already been recycled
            bitmap?.takeIf { !it.isRecycled }?.let {
                binding.clockPreview.setImageBitmap(it)
            }
        }
        binding.settingsButton.setOnClickListener(this)
        binding.doneButton.setOnClickListener(this)
        binding.cancelButton.setOnClickListener(this)
    }

    override fun refreshAndShowAd() {
        viewModel.initClock()
        // initClock runs either way, but purchasers never get a banner.
        if (!commonRepository.isPurchased()) {
            commonRepository.adManager.loadBanner(binding.adContainer)
        }
    }

    override fun inflateBinding() = WidgetConfigBinding.inflate(layoutInflater)

    override fun onClick(v: View?) {
        // A null view or an id matching no branch does nothing.
        when (v?.id) {
            R.id.btnSettings -> openSettings()
            R.id.btnDone -> {
                // Without a widget id no result is set, but the service still starts and the
                // screen still closes.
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
        viewModel.release()
    }

}
