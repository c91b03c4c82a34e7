/*
 * Handles setup for one widget type by previewing the clock that Clock5ViewModel draws and showing
 * a banner ad unless a purchase is recorded. The settings, Done and Cancel buttons share the
 * single onClick below. Done reports the widget id back as RESULT_OK if there is one, then starts
 * the widget service and finishes; Cancel finishes with nothing set.
 */
package com.prilavex.musicclock.ui.widgetconfig

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.view.View.OnClickListener
import androidx.activity.viewModels
import androidx.viewbinding.ViewBinding
import app.binding.WidgetConfigBinding
import app.callbacks.WidgetUtils
import com.prilavex.musicclock.R
import com.prilavex.musicclock.viewmodels.Clock5ViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.widgetconfig.inject.WidgetConfigBase
import javax.inject.Inject
import repository.CommonRepository

@AndroidEntryPoint
class WidgetConfig5Activity : WidgetConfigBase(), OnClickListener {

    /**
     * Hilt fills this in by field injection during onCreate, so it must not be read before that.
     */
    @Inject lateinit var commonRepository: CommonRepository

    private val viewModel: Clock5ViewModel by viewModels<Clock5ViewModel>()

    override fun setupObservers() = with(binding) {
        with(viewModel){
            bitmap.observe(this@WidgetConfig5Activity) {
                if (it?.isRecycled == false) {clockPreview.setImageBitmap(it)}
            }
        }

        // All three buttons use this activity's one onClick, which tells them apart by view id.
        settingsButton.setOnClickListener(this@WidgetConfig5Activity)
        doneButton.setOnClickListener(this@WidgetConfig5Activity)
        cancelButton.setOnClickListener(this@WidgetConfig5Activity)

    }

    override fun refreshAndShowAd() = with(viewModel) {
        initClock()
        // The banner is only shown when ads are not turned off
        if (!commonRepository.isPurchased())
            binding.adContainer.let { commonRepository.adManager.loadBanner(it) }
    }

    override fun inflateBinding(): ViewBinding = WidgetConfigBinding.inflate(layoutInflater)

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so that click does nothing.
        when (view?.id) {
            R.id.btnSettings -> {
                openSettings()
            }

            R.id.btnDone -> {
                if (appWidgetId != null) {
                    setResult(
                        RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    )
                }
                WidgetUtils.startWidgetService(this)
                finish()
            }

            R.id.btnCancel -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after the base class teardown, so the view model is released last.
        viewModel.release()
    }

}
