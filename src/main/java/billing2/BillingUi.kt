/*
 * Contract for registering and removing billing listeners, showing a message on MainActivity, and
 * asking for a refresh.
 */
package billing2

import com.prilavex.musicclock.ui.MainActivity

interface BillingUi {
    fun setListener(listener: BillingListener)

    fun removeListener(listener: BillingListener)

    fun showMessage(activity: MainActivity, message: String)

    fun addListener(listener: BillingListener)

    fun refresh()
}
