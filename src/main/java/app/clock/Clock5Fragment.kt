/*
 * Shows clock frames that Clock5ViewModel renders as bitmaps. onCreate starts the view model's
 * clock, onViewCreated pushes each drawable bitmap into the layout's clockImage view, and
 * onDestroy releases the clock.
 */
package app.clock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.binding.ClockFragmentBinding
import com.prilavex.musicclock.viewmodels.Clock5ViewModel

class Clock5Fragment : BaseClock5Fragment<ClockFragmentBinding>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
        ClockFragmentBinding.inflate(inflater, container)

    override fun initViews() {
    }

    private val viewModel: Clock5ViewModel by viewModels()

    companion object {
        private const val INITIAL_COUNT: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initClock()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }

    override fun onViewCreated() {
        // The binding is cast to a nullable ClockFragmentBinding, so a missing binding makes the
        // safe calls drop the frame instead of throwing. The fragment as owner limits delivery to
        // while it is started.
        viewModel.bitmap.observe(this) { value ->
            // Recycled bitmaps can no longer be drawn, so they are skipped
            if (value != null && !value.isRecycled) {
                (binding as ClockFragmentBinding?)?.clockImage?.setImageBitmap(value)
            }
        }
    }
}
