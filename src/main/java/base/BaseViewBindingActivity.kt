package base

import android.os.Bundle
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewbinding.ViewBinding
import repository.CommonRepository

/**
 * Activity whose content is a view binding with a drawer. onCreate inflates the binding, sets it
 * as content, then calls setupDrawerListener, initViews and setupListeners in that order.
 */
abstract class BaseViewBindingActivity<B : ViewBinding> : AppCompatActivity() {
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: ViewBinding

    /** Elapsed-realtime stamp of the last accepted tap, for the 500 ms debounce of the subclasses. */
    var lastClickTime: Long = 0L

    abstract fun inflateBinding(): ViewBinding

    abstract fun getRepository(): CommonRepository

    abstract fun getDrawerLayout(): DrawerLayout

    abstract fun setupDrawerListener()

    abstract fun initViews()

    abstract fun setupListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = inflateBinding()
        setContentView(viewBinding.root)
        // setContentView comes first so all three hooks can reach the bound views; they run in
        // this fixed order.
        setupDrawerListener()
        initViews()
        setupListeners()
    }

    /** True while fewer than [cooldown] ms have passed since the last accepted tap. */
    fun checkCooldown(cooldown: Long): Boolean = SystemClock.elapsedRealtime() - lastClickTime < cooldown
}
