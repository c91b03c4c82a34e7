package tasks

import android.content.Context
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Keeps a gap of marginDp between neighbouring clock pages while they scroll.
 */
class ClockPageTransformer(marginDp: Int, context: Context) : ViewPager2.PageTransformer {
    /**
     * Converted once at construction. For example, 16 dp at density 2.0 gives 32 px.
     */
    private val marginPx = marginDp * context.resources.displayMetrics.density

    override fun transformPage(page: View, position: Float) {
        // The neighbour at position 1 shifts right by marginPx. The settled page at 0 does not
        // move.
        page.translationX = marginPx * position
    }
}
