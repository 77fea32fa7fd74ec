/*
 * Registration screen: it binds the layout to a view model from the injected factory and shows the
 * terms text as clickable HTML. Tapping register shows progress and sends the SIM country ISO and
 * phone code to the view model. The view model answers through the navigator callbacks: on success
 * the screen routes onward and finishes, and on error it shows a message. mViewModel is set only
 * by the viewModel getter, so that getter must have run before onCreate reaches setNavigator.
 */
package com.dravivio.ui.register

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.dravivio.BR
import com.dravivio.R
import com.dravivio.ViewModelProviderFactory
import com.dravivio.databinding.ActivityRegistrationBinding
import com.dravivio.ui.base.BaseActivity
import com.dravivio.home.ui.HomeActivity
import com.dravivio.ui.permission.PermissionActivity
import com.dravivio.utils.PhoneUtils
import com.dravivio.utils.SessionManager
import com.dravivio.utils.SimInfo
import j.a.a.d
import javax.inject.Inject

class RegisterActivity : BaseActivity<ActivityRegistrationBinding, RegisterViewModel>(), RegisterNavigator {

    companion object {

        /**
         * Creates the intent that opens this screen
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, RegisterActivity::class.java)
        }
    }

    override val bindingVariable: Int
        get() = BR.viewModel

    override val layoutId: Int
        get() = R.layout.activity_registration

    @Inject
    lateinit var factory: ViewModelProviderFactory

    lateinit var mViewModel: RegisterViewModel

    lateinit var mActivityRegistrationBinding: ActivityRegistrationBinding

    /**
     * A result arriving with this request code resumes registration in onActivityResult.
     */
    private val REQUEST_CODE_DEFAULT_DIALER_PERMISSION = 100

    private fun askDialerPermission() {
        proceedWithRegistration()
    }

    private fun proceedWithRegistration() {
        showProgress()
        // A null phone code is sent as an empty string, so register always gets a non-null value.
        mViewModel.register(SimInfo.getCountryIso(this), PhoneUtils.getPhoneCode(this)?.toString()?:"")
    }

    /**
     * Hides the progress started in proceedWithRegistration before the error message appears.
     */
    override fun handleError(throwable: Throwable) {
        hideProgress()
        d.a(this, getString(R.string.some_error_occurred), Toast.LENGTH_SHORT, true).show()
    }

    override fun onRegisterClick() {
        askDialerPermission()
    }

    override fun openUserRegistered() {
        hideProgress()
        // If a stored session user exists, that user is passed to the permission screen; otherwise
        // the app goes home.
        SessionManager.getUser(this)?.let {
            startActivity(PermissionActivity.createIntent(this, it))
        } ?: run{
            startActivity(Intent(this, HomeActivity::class.java))
        }

        // Finishing removes this screen, so Back does not return to registration.
        finish()
    }

    override val viewModel: RegisterViewModel
        get() {
            // ViewModelProviders returns the same instance for the activity's lifetime, so
            // repeated access keeps one view model and refreshes mViewModel.
            mViewModel = ViewModelProviders.of(this, factory).get(RegisterViewModel::class.java)
            return mViewModel
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {

            // Any result with this code resumes registration, whatever resultCode or data hold.
            REQUEST_CODE_DEFAULT_DIALER_PERMISSION -> {
                Log.d("",data.toString())

               proceedWithRegistration()
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the base class returns no binding.
        mActivityRegistrationBinding = performDataBinding()!!
        mViewModel.setNavigator(this)
        var html: String = getString(R.string.tnc,"http://api.app.example/terms") ;
        var result: Spanned
        // API 24 and later use the overload with the legacy mode flag; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html)
        }
        mActivityRegistrationBinding.termsCondition.setText(result)
        // Without LinkMovementMethod, the links in the spanned text would not respond to taps.
        mActivityRegistrationBinding.termsCondition.movementMethod = LinkMovementMethod.getInstance();

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

    }

}
