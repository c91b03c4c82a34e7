package app.clock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.binding.ClockFragmentBinding
import com.prilavex.musicclock.viewmodels.Clock10ViewModel

/**
 * Binds image view to bitmap from view model
 */
class Clock10Fragment : BaseClock10Fragment<ClockFragmentBinding>() {
    /**
     * Scoped to this fragment, so the clock lives as long as the fragment rather than its view.
     */
    private val viewModel: Clock10ViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started in onCreate so the clock survives view recreation; release in onDestroy ends
        // it.
        viewModel.initClock()
    }

    override fun onBindingReady() {
        // Null bitmaps and recycled bitmaps are skipped, since drawing a recycled bitmap fails.
        viewModel.bitmap.observe(this@Clock10Fragment) { bitmap ->
            bitmap?.takeIf { !it.isRecycled }?.let {
                (binding as ClockFragmentBinding?)?.clockImage?.setImageBitmap(it)
            }
        }
    }

    override fun onBindingDestroyed() {}

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with initClock in onCreate; called once per fragment instance.
        viewModel.release()
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return ClockFragmentBinding.inflate(inflater, container)
    }
}
