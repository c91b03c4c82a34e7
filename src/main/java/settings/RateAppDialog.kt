/*
 * Builds the rating prompt with the repository taken from the host activity.
 */
package settings

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import base.BaseViewBindingActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prilavex.musicclock.R

/**
 * Asks the user to rate the app; "Rate now" opens the store page and stops further prompts.
 */
class RateAppDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The host must be a BaseViewBindingActivity; otherwise this cast throws when the dialog
        // is created.
        val repository = (requireActivity() as BaseViewBindingActivity<*>).getRepository()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                repository.preferences.setRated(true)
                // The rated flag is written before the store opens, so it stays set even if
                // starting the store activity throws; "Later" dismisses without touching it.
                repository.reviewManager.rateApp(requireActivity())
            }
            .setNegativeButton(R.string.later, null)
            .create()
    }
}
