package review

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * What the rate prompt needs: opens this app's store page.
 */
class AppReviewManager(val context: Context) {

    /**
     * The intent is started from the given activity, so no NEW_TASK flag is needed.
     */
    fun rateApp(activity: Activity) {
        val packageName = context.packageName
        try {
            // Only ActivityNotFoundException falls back; any other failure propagates.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            // No store app: the web page serves instead.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
