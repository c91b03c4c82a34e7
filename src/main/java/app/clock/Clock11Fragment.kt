/*
 * Shows Clock11ViewModel's clock bitmap: the clock starts in onCreate and is released in
 * onDestroy, and once the base class reports a ready binding, each emitted bitmap that is non-null
 * and not recycled is set on the clock image view.
 */
package app.clock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.binding.ClockFragmentBinding
import com.prilavex.musicclock.viewmodels.Clock11ViewModel

/**
 * Binds image view to bitmap from view model
 */
class Clock11Fragment : BaseClock11Fragment<ClockFragmentBinding>() {
    private val viewModel: Clock11ViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initClock()
    }

    override fun onBindingReady() {
        // The fragment, not its view, owns this observer; a null binding makes an update a no-op.
        viewModel.bitmap.observe(this@Clock11Fragment) { bitmap ->
            bitmap?.takeIf { !it.isRecycled }?.let {
                (binding as ClockFragmentBinding?)?.clockImage?.setImageBitmap(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }

    override fun onBindingDestroyed() {}

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return ClockFragmentBinding.inflate(inflater, container)
    }

}
