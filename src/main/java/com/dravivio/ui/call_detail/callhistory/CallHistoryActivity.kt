/*
 * Shows the call history for one phone number and lets the user act on it. createIntent stores a
 * PhoneNumberModel as a JSON string. onCreate decodes that string and hands the model to the view
 * model, after it has built the list, connected the adapter's callbacks to the view model and set
 * up observers. When the view model reports that adding to the block list is done, the screen
 * returns RESULT_OK and closes. Permiso is given this activity on create and on resume, and
 * permission results are passed on to it.
 */
package com.dravivio.ui.call_detail.callhistory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.dravivio.BR
import com.dravivio.R
import com.dravivio.ViewModelProviderFactory
import com.dravivio.data.model.others.PhoneNumberModel
import com.dravivio.databinding.ActivityCallHistoryBinding
import com.dravivio.ui.base.BaseActivity
import com.google.gson.Gson
import com.greysonparrelli.permiso.Permiso
import javax.inject.Inject

class CallHistoryActivity : BaseActivity<ActivityCallHistoryBinding, CallHistoryViewModel>(), CallHistoryNavigator {

    companion object {
        private var phoneNumberExtraKey = "PHONE_NUMBER_MODEL"

        fun createIntent(context: Context, phoneNumberModel: PhoneNumberModel): Intent =
            Intent(context, CallHistoryActivity::class.java).apply {
                // The model is sent as a Gson JSON string under this key, and onCreate parses it
                // with the same key.
                putExtra(phoneNumberExtraKey, Gson().toJson(phoneNumberModel))
            }
    }

    lateinit var mViewModel: CallHistoryViewModel

    @Inject
    lateinit var factory: ViewModelProviderFactory

    lateinit var mAdapter: CallHistoryAdapter

    lateinit var mBinding: ActivityCallHistoryBinding

    override val bindingVariable = BR.viewModel

    override val layoutId = R.layout.activity_call_history

    /**
     * Each read asks the provider for the view model and saves it in mViewModel as a side effect,
     * so mViewModel is only assigned after this getter has run.
     */
    override val viewModel: CallHistoryViewModel
        get() = ViewModelProviders.of(this, factory).get(CallHistoryViewModel::class.java).also {
            mViewModel = it
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Permiso.getInstance().setActivity(this)
        mBinding = getViewDataBinding()!!
        setUp()
        // This must follow setUp, because mAdapter is lateinit and is only assigned there.
        mAdapter.setCallBackListener(mViewModel)
        setObservers()
        // If the extra is missing or empty, the view model is never given a phone number model.
        val callDetailModelJson = intent?.extras?.getString(phoneNumberExtraKey)
        if (!callDetailModelJson.isNullOrEmpty()) {
            val model = Gson().fromJson(callDetailModelJson, PhoneNumberModel::class.java)
            mViewModel.setPhoneNumberModel(model)
        }
    }

    private fun setUp() {
        mAdapter = CallHistoryAdapter(this, arrayListOf())
        mBinding.listCallLogs.layoutManager = LinearLayoutManager(this)
        mBinding.listCallLogs.itemAnimator = DefaultItemAnimator()
        mBinding.listCallLogs.adapter = mAdapter
    }

    private fun setObservers() {
        // Reading viewModel here also assigns mViewModel through the getter.
        viewModel.getAddToBlockListCompleted().observe(this, Observer {
            // A null value is ignored, and any non-null value ends the screen with RESULT_OK.
            it?.let {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Gives Permiso this activity again on every resume, the same as in onCreate.
        Permiso.getInstance().setActivity(this)
    }
}
