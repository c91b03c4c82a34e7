package app.clock

import androidx.lifecycle.ViewModelProvider
import app.binding.ClockFragmentBinding
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import fragments.BaseViewBindingFragment

/**
 * Hilt base of Clock0Fragment: takes its fragment component from the host activity, so that
 * `by viewModels()` builds the clock view model with the repository. Nothing is injected.
 */
abstract class BaseClockFragment : BaseViewBindingFragment<ClockFragmentBinding>(), GeneratedComponentManager<Any> {
    /**
     * Kotlin's lazy is synchronized by default, so the manager, and with it the component, is made
     * once even if two threads ask first.
     */
    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory())
}
