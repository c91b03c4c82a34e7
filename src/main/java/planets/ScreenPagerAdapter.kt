/*
 * Supplies twelve pages to a ViewPager2. FragmentStateAdapter calls createFragment whenever it
 * needs a page. Each call builds a new fragment for that position, and the adapter keeps the saved
 * state of pages that leave the screen.
 */
package planets

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.clock.Clock0Fragment
import app.clock.Clock10Fragment
import app.clock.Clock11Fragment
import app.clock.Clock1Fragment
import app.clock.Clock2DigitalFragment
import app.clock.Clock3Fragment
import app.clock.Clock4Fragment
import app.clock.Clock5Fragment
import app.clock.Clock6Fragment
import app.clock.Clock7Fragment
import app.clock.Clock8Fragment
import app.clock.Clock9Fragment

class ScreenPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * This count must match the when below. Positions 0 to 10 have their own branch and 11 falls
     * to else, so raising the count alone would show Clock11Fragment for every extra page.
     */
    override fun getItemCount(): Int {
        return 12
    }

    /**
     * Page N shows clock N, the face of ClockNService.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> Clock0Fragment()
        1 -> Clock1Fragment()
        2 -> Clock2DigitalFragment()
        3 -> Clock3Fragment()
        4 -> Clock4Fragment()
        5 -> Clock5Fragment()
        6 -> Clock6Fragment()
        7 -> Clock7Fragment()
        8 -> Clock8Fragment()
        9 -> Clock9Fragment()
        10 -> Clock10Fragment()
        else -> Clock11Fragment()
    }
}
