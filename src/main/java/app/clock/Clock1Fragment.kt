/*
 * Shows Clock1ViewModel's clock bitmap: its clock starts in onCreate, before any view exists, so
 * it keeps running across view recreation, and after the base class reports a ready binding each
 * non-null, non-recycled bitmap goes to the clock image view.
 */
package app.clock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.binding.ClockFragmentBinding
import com.prilavex.musicclock.viewmodels.Clock1ViewModel

/**
 * Binds image view to bitmap from view model
 */
class Clock1Fragment : BaseClock1Fragment<ClockFragmentBinding>() {
    private val viewModel: Clock1ViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initClock()
    }

    override fun onBindingReady() {
        // Recycled bitmaps are skipped because they cannot be drawn; the observer is owned by the
        // fragment, not its view.
        viewModel.bitmap.observe(this@Clock1Fragment) { bitmap ->
            bitmap?.takeIf { !it.isRecycled }?.let {
                (binding as ClockFragmentBinding?)?.clockImage?.setImageBitmap(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with initClock in onCreate; called once per fragment instance.
        viewModel.release()
    }

    override fun onBindingDestroyed() {}

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return ClockFragmentBinding.inflate(inflater, container)
    }

}
