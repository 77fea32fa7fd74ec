/*
 * Shows the user's blocked-call entries in a list and lets them add new ones from a picked
 * contact, a country list or a typed number. The view model comes from the injected factory, and
 * onCreate wires it up in a fixed order: navigator, list setup, the LiveData observer, and finally
 * the fetch. Country picks build a CallBlockModel here and go through a yes/no confirmation before
 * saveCallBlock runs. Contact URIs and typed numbers are passed straight to the view model.
 */
package com.dravivio.ui.block

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravivio.BR
import com.dravivio.R
import com.dravivio.ViewModelProviderFactory
import com.dravivio.data.model.db.CallBlockModel
import com.dravivio.data.model.others.InputDialogModel
import com.dravivio.databinding.ActivityCallBlockBinding
import com.dravivio.ui.base.BaseActivity
import com.dravivio.utils.country_provider.CountryProvider
import com.dravivio.utils.dialog.DialogProvider
import com.dravivio.utils.dialog.input_number.InputNumberCallback
import com.dravivio.utils.dialog.input_number.InputNumberDialog
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_call_block.*

class CallBlockActivity : BaseActivity<ActivityCallBlockBinding, CallBlockViewModel>(),
        CallBlockNavigator, InputNumberCallback, View.OnClickListener {

    // Request code for the contact picker; onActivityResult only acts on results carrying this
    // code.
    private val PICK_CONTACT = 100

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, CallBlockActivity::class.java)
        }
    }

    @Inject
    lateinit var factory: ViewModelProviderFactory
    lateinit var mViewModel: CallBlockViewModel
    @Inject
    internal lateinit var mCallBlockAdapter: CallBlockAdapter
    @Inject
    internal lateinit var mLayoutManager: LinearLayoutManager
    @Inject
    lateinit var dialogProvider: DialogProvider
    @Inject
    lateinit var countryProvider: CountryProvider


    private lateinit var mActivityBlockBinding: ActivityCallBlockBinding


    override val bindingVariable: Int
        get() = BR.viewModel

    override val layoutId: Int
        get() = R.layout.activity_call_block

    // Each read asks ViewModelProviders again and stores the result in mViewModel. mViewModel is
    // set only here, so reading it before this getter has run throws
    // UninitializedPropertyAccessException.
    override val viewModel: CallBlockViewModel
        get() {
            mViewModel = ViewModelProviders.of(this, factory).get(CallBlockViewModel::class.java)
            return mViewModel
        }

    override fun handleError(t: Throwable) {
    }

    private fun closeActivity() {
        finish()
    }

    // The dialog is dismissed before the entered number and its details are handed to the view
    // model.
    override fun onNumberEntered(dialog: Dialog, inputDialogModel: InputDialogModel) {
        dialog.dismiss()
        viewModel.blockInputNumber(inputDialogModel)
    }

    // isCountry picks the message. A country entry shows its name and dial code, and any other
    // entry shows only the number. Only the positive button saves the model; the negative button
    // just dismisses the dialog.
    override fun confirmAddBlockContact(callBlockModel: CallBlockModel, isCountry: Boolean) {
        callBlockModel.run {
            val msg = if (isCountry)
                getString(R.string.call_block_country_confirmation, name, blockedNumber)
            else
                getString(R.string.call_block_confirmation, blockedNumber)

                    dialogProvider.showConfirmDialog(
                            this@CallBlockActivity,
                            R.string.call_block,
                            msg,
                            android.R.string.yes,
                            android.R.string.no,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                    dialogInterface.dismiss()
                                    viewModel.saveCallBlock(callBlockModel)
                                }
                            }, DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() },
                            R.drawable.ic_info)

        }

    }

    // Matches the clicked view by identity against the layout's views. The add actions collapse
    // the floating menu before starting their flow.
    override fun onClick(v: View?) {
        when (v) {
            btnBackSettings -> closeActivity()
            fabAddFromContacts -> {
                multiple_actions_block.collapse()
                val contactPickerIntent = Intent(Intent.ACTION_PICK,
                        ContactsContract
                                .Contacts
                                .CONTENT_URI)
                startActivityForResult(contactPickerIntent, PICK_CONTACT)
            }
            fabAddFromCountryList -> {
                multiple_actions_block.collapse()
                // For example, picking a country with dial code "+44" gives a model whose
                // blockedNumber is "+44", with type set to the COUNTRY code and blocked set to
                // true. It is then confirmed with isCountry true.
                countryProvider.showCountryDialog(supportFragmentManager, object : CountryProvider.CountryCallback {
                    override fun onCountrySelected(name: String, countryCode: String, dialCode: String) {
                        val model = CallBlockModel()
                        model.name = name
                        model.blockedNumber = dialCode
                        model.country_code = countryCode
                        model.type = CallBlockType.COUNTRY.code
                        model.blocked = true
                        confirmAddBlockContact(model, true)
                    }
                })
            }
            fabAddManual -> {
                multiple_actions_block.collapse()
                InputNumberDialog.newInstance()
                        .show(supportFragmentManager)
            }
        }
    }

    // Acts only on a successful contact pick. A null result intent throws at data!!, while a
    // missing URI inside it is skipped.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // check whether the result is ok
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            // Get the URI from data
            data!!.data?.let {
                viewModel.loadContact(it)
            }
        }
    }


    // The binding can only be taken after super.onCreate. The navigator is set and the observer
    // registered before fetchCallBlocks, so the fetched list and any navigator callbacks reach
    // this activity.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityBlockBinding = viewDataBinding!!
        mViewModel.navigator = this
        setUp()
        subscribeToLiveData()

        mViewModel.fetchCallBlocks()

    }

    // Gives the injected layout manager a vertical orientation and hands the adapter the view
    // model before the adapter is attached to the list.
    private fun setUp() {
        mLayoutManager.orientation = RecyclerView.VERTICAL
        mActivityBlockBinding.listCallBlock.layoutManager = mLayoutManager
        mActivityBlockBinding.listCallBlock.itemAnimator = DefaultItemAnimator()
        mCallBlockAdapter.setViewModel(viewModel)
        mActivityBlockBinding.listCallBlock.adapter = mCallBlockAdapter
        mActivityBlockBinding.btnBackSettings.setOnClickListener(this)
    }


    // Each emitted list first toggles the empty-state text and is then passed to updateResults. A
    // null emission throws at it!!.
    private fun subscribeToLiveData() {
        mViewModel.callBlockList.observe(this,
                Observer<List<CallBlockModel>> {
                    updateNoContentInfo(it)
                    mViewModel.updateResults(it!!)
                })

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // Hides the empty-state text when the list has entries and shows it when the list is empty. A
    // null list throws.
    private fun updateNoContentInfo(callBlockList: List<CallBlockModel>?) {

        txtNoRecordInfo.apply {
            if (callBlockList!!.isNotEmpty()) {
                visibility = View.GONE
            }else {
                visibility = View.VISIBLE
            }
        }

    }

}
