package com.dravivio.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.dravivio.R
import dagger.android.AndroidInjection

/**
 * Base of the Kotlin screens: injects the activity, sets its layout through data binding and binds
 * the screen's view model to it, all before the subclass's onCreate continues.
 */
abstract class BaseActivity<T : ViewDataBinding, V : BaseViewModel<*>> : AppCompatActivity() {

    /** The binding, null until onCreate has bound the layout. */
    @JvmField
    var viewDataBinding: T? = null

    /**
     * This is the view model as read when the layout was bound; the viewModel getter is not read
     * again.
     */
    private var mViewModel: V? = null

    private var mProgressDialog: ProgressDialog? = null

    /** The binding variable id the view model is set on. */
    abstract val bindingVariable: Int

    @get:LayoutRes
    abstract val layoutId: Int

    /** Read once, in onCreate, after injection. */
    abstract val viewModel: V

    override fun onCreate(savedInstanceState: Bundle?) {
        // The viewModel getters use injected factories, so injection comes first.
        performDependencyInjection()
        // super.onCreate may restore fragments that use injected members, so it runs after
        // injection.
        super.onCreate(savedInstanceState)
        // Binding comes after super.onCreate, which sets up the window that setContentView needs.
        performDataBinding()
    }

    private fun performDependencyInjection() {
        AndroidInjection.inject(this)
    }

    fun getViewDataBinding(): T? = viewDataBinding

    /** Binds the layout and the view model on the first call; later calls return that binding. */
    fun performDataBinding(): T? {
        // The guard keeps repeated calls from inflating the layout again and replacing the
        // content.
        if (viewDataBinding == null) {
            val binding: T = DataBindingUtil.setContentView(this, layoutId)
            viewDataBinding = binding
            mViewModel = viewModel
            binding.setVariable(bindingVariable, mViewModel)
            // The views show the view model's state before onCreate returns rather than on the
            // next frame.
            binding.executePendingBindings()
        }
        return viewDataBinding
    }

    fun showProgress() {
        // Closing any earlier dialog first means repeated calls replace it instead of stacking
        // dialogs.
        hideProgress()
        mProgressDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.please_wait))
            // Not cancelable: only hideProgress or onDestroy closes it.
            setCancelable(false)
            show()
        }
    }

    fun hideProgress() {
        mProgressDialog?.takeIf { it.isShowing }?.dismiss()
        mProgressDialog = null
    }

    override fun onDestroy() {
        // The dialog is dismissed before the window goes away so it does not outlive the activity.
        hideProgress()
        super.onDestroy()
    }
}
