package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewbinding.ViewBinding
import app.di.FragmentInjectorBase
import settings.SettingsBaseFragment

/**
 * A full-screen dialog over its view binding: the listeners are set up first, then the views are
 * filled from the settings (so the listeners see that too).
 */
abstract class BaseFragment<B : ViewBinding> : SettingsBaseFragment() {

    private var _binding: B? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    val binding: B get() = _binding!!

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): B

    abstract fun setupListeners()

    abstract fun updateViews()

    abstract fun onResumeSetup()

    override fun inject(injector: FragmentInjectorBase) {
        super.inject(injector)
        // Only a SettingsFragment may extend this class: the cast throws for any other subclass.
        injector.injectSettingsFragment(this as SettingsFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = createBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        updateViews()
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists, so the dialog fills the screen.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onResume() {
        super.onResume()
        onResumeSetup()
    }

    /** Called after the dialog opened another screen: the dialog closes. */
    fun onNavigated() {
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view hierarchy be collected while the fragment itself
        // lives on.
        _binding = null
    }
}
