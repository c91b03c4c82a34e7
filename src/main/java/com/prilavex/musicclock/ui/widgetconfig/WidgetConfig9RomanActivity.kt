/*
 * Configures a clock widget whose preview comes from Clock9RomanViewModel: each posted bitmap is
 * shown in clockPreview, refreshAndShowAd starts the view model's clock and loads a banner for
 * users without a purchase, and the three buttons route to onClick. Done hands the widget id back
 * with RESULT_OK, starts the widget service and closes the screen. onDestroy calls release after
 * initClock.
 */
package com.prilavex.musicclock.ui.widgetconfig

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import app.widgetconfig.inject.WidgetConfigBase
import com.prilavex.musicclock.R
import com.prilavex.musicclock.viewmodels.Clock9RomanViewModel
import app.binding.WidgetConfigBinding
import javax.inject.Inject
import repository.CommonRepository
import app.callbacks.WidgetUtils

class WidgetConfig9RomanActivity : WidgetConfigBase(), View.OnClickListener {

    @Inject
    lateinit var commonRepository: CommonRepository

    private val viewModel by viewModels<Clock9RomanViewModel>()

    override fun setupObservers() {
        viewModel.bitmap.observe(this, Observer {
            // Recycled bitmaps can no longer be drawn, so null or recycled values are ignored and
            // the previous preview remains.
            val bitmap: Bitmap? = it?.takeIf { bitmap -> !bitmap.isRecycled }
            bitmap?.let { binding.clockPreview.setImageBitmap(it) }
        })

        binding.settingsButton.setOnClickListener(this)
        binding.doneButton.setOnClickListener(this)
        binding.cancelButton.setOnClickListener(this)
    }

    override fun refreshAndShowAd() {
        viewModel.initClock()
        // The ad is skipped once isPurchased returns true.
        if (commonRepository.isPurchased().not()) {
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
                // Without a widget id no result is set, but the service still starts and the
                // activity still finishes.
                appWidgetId?.let {
                    val intent = Intent().putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId
                    )
                    setResult(Activity.RESULT_OK, intent)
                }

                WidgetUtils.startWidgetService(this)
                finish()
            }

            R.id.btnCancel -> finish()
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the work begun by initClock in refreshAndShowAd.
        viewModel.release()
    }
}
