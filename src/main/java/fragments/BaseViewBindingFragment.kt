package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Fragment whose view is a view binding. A subclass inflates it either in inflateBinding (then
 * hears onBindingReady / onBindingDestroyed) or in the two-argument onCreateView (then hears
 * initViews and onViewCreated()).
 */
abstract class BaseViewBindingFragment<B : ViewBinding> : Fragment() {
    /**
     * binding is non-null only between onCreateView and onDestroyView, and it is typed as
     * ViewBinding, not B.
     */
    var binding: ViewBinding? = null

    open fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding? = null

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): ViewBinding? =
        inflateBinding(inflater, container)

    open fun initViews() {}

    open fun onViewCreated() {}

    open fun onBindingReady() {}

    open fun onBindingDestroyed() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = onCreateView(inflater, container)
        // A null binding returns no view, and then the fragment never calls onViewCreated.
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        onViewCreated()
        onBindingReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // binding is cleared before onBindingDestroyed runs, so that hook finds it already null.
        binding = null
        onBindingDestroyed()
    }
}
