/*
 * Renders the minimal clock variant by showing bitmaps from Clock8MinimalViewModel in the shared
 * clock layout. onCreate calls initClock once per fragment instance, onViewCreated subscribes to
 * the bitmap stream, and onDestroy calls release, pairing each start with a stop.
 */
package app.clock

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.binding.ClockFragmentBinding
import app.callbacks.MainActivityObserver
import com.prilavex.musicclock.viewmodels.Clock8MinimalViewModel

class Clock8Fragment : BaseClock8Fragment<ClockFragmentBinding>() {

    /**
     * Created lazily by the viewModels delegate on first access, which happens in onCreate.
     */
    private val viewModel: Clock8MinimalViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?): ViewBinding =
        ClockFragmentBinding.inflate(inflater, parent)

    override fun onViewCreated() {
        // The binding is cast to ClockFragmentBinding before clockImage is reached, and every step
        // is null-safe, so no update runs without a bound view.
        viewModel.bitmap.observe(this, MainActivityObserver({
            (it as Bitmap?)?.takeIf { bitmap -> bitmap.isRecycled.not() }?.let { bitmap -> (binding as ClockFragmentBinding?)?.clockImage?.setImageBitmap(bitmap) }
        }, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initClock()
    }

    override fun initViews() {}

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
