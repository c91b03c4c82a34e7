package app.clock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.binding.ClockFragmentBinding
import com.prilavex.musicclock.viewmodels.Clock0ViewModel

/**
 * Binds image view to bitmap from view model
 */
class Clock0Fragment : BaseClockFragment() {
    /**
     * Scoped to this fragment, so the view model and its clock live as long as the fragment, not
     * the view.
     */
    private val viewModel: Clock0ViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started in onCreate, not with the view, so the clock keeps running across view
        // recreation; paired with release in onDestroy.
        viewModel.initClock()
    }

    override fun onBindingReady() {
        // Observed with the fragment as owner, not the view lifecycle owner; binding is
        // null-checked because updates can arrive while no view exists.
        viewModel.bitmap.observe(this@Clock0Fragment) { bitmap ->
            bitmap?.takeIf { !it.isRecycled }?.let {
                (binding as ClockFragmentBinding?)?.clockImage?.setImageBitmap(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the clock started in onCreate; runs once per fragment instance.
        viewModel.release()
    }

    override fun onBindingDestroyed() {}

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return ClockFragmentBinding.inflate(inflater, container)
    }

}
