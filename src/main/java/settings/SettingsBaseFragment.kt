package settings

import android.content.Context
import androidx.fragment.app.DialogFragment
import app.di.FragmentInjectorBase
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import preferences.PreferenceStore

/**
 * Hilt base of the settings dialogs: builds the fragment component from the host activity's and
 * injects the fields once, when the fragment is first attached.
 */
abstract class SettingsBaseFragment : DialogFragment(), GeneratedComponentManager<Any> {

    lateinit var preferenceStore: PreferenceStore

    /**
     * Created on first use, which onAttach triggers through generatedComponent.
     */
    private val componentManager by lazy { FragmentComponentManager(this) }
    /**
     * Never reset, so a fragment attached again keeps its first injection.
     */
    private var injected = false

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // preferenceStore is lateinit, so reading it before the first onAttach throws.
        if (!injected) {
            // Set before the call, so a throwing inject is not retried on a later attach.
            injected = true
            inject(generatedComponent() as FragmentInjectorBase)
        }
    }

    /** Sets this fragment's injected fields; a subclass with fields of its own adds its call. */
    open fun inject(injector: FragmentInjectorBase) {
        injector.injectSettingsBaseFragment(this)
    }
}
