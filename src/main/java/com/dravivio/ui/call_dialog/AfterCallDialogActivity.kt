/*
 * Dialog-styled screen opened after a call, started in a new task with a serializable
 * CallInfoTransferModel. onCreate removes the title, sizes the window to full width and content
 * height with a transparent background, registers itself as the view model's navigator, passes the
 * call model on, asks for data, loads a native ad and starts a remote config fetch. The view model
 * drives the user's choices through the navigator callbacks: close, call back, save the contact,
 * or block the caller after a confirmation. A static flag is set true in onCreate and onResume,
 * and false in onPause, onStop and onDestroy.
 */
package com.dravivio.ui.call_dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.dravivio.BR
import com.dravivio.R
import com.dravivio.ViewModelProviderFactory
import com.dravivio.ads.AdManager
import com.dravivio.data.model.db.CallBlockModel
import com.dravivio.data.model.others.CallInfoTransferModel
import com.dravivio.databinding.ActivityAfterCallDialogBinding
import com.dravivio.ui.base.BaseActivity
import com.dravivio.ui.block.CallBlockType
import com.dravivio.utils.PhoneUtils
import com.dravivio.utils.dialog.DialogProvider
import com.dravivio.utils.makeCall
import com.dravivio.utils.saveContact
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.renbero.library.utils.RemoteConfigFetcher
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_after_call_dialog.*

class AfterCallDialogActivity : BaseActivity<ActivityAfterCallDialogBinding, AfterCallViewModel>(), AfterCallNavigator {

    companion object {
        /**
         * This key is shared by createIntent, onCreate and onNewIntent.
         */
        private var callDataExtraKey = "call_data_intent"

        // true while the dialog is visible to the user
        private var inForeground = false
        fun isInForeground() = inForeground

        fun createIntent(context: Context, callInfoTransferModel: CallInfoTransferModel) =
            Intent(context, AfterCallDialogActivity::class.java).apply {
                // NEW_TASK lets this intent be started from a context that is not an activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(callDataExtraKey, callInfoTransferModel)
            }
    }

    override val bindingVariable = BR.viewModel

    override val layoutId = R.layout.activity_after_call_dialog

    override val viewModel: AfterCallViewModel
        get() = ViewModelProviders.of(this, factory).get(AfterCallViewModel::class.java).also {
            mViewModel = it
        }

    lateinit var mViewModel: AfterCallViewModel

    @Inject
    lateinit var factory: ViewModelProviderFactory

    @Inject
    lateinit var dialogProvider: DialogProvider

    lateinit var callModel: CallInfoTransferModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // This comes before super.onCreate, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setDialogSettings()
        // mViewModel is only assigned when the viewModel getter runs, so it must have been read
        // before this line.
        mViewModel.setNavigator(this)
        inForeground = true
        // Without this extra, callModel stays uninitialized, and call, blockCaller and save would
        // throw when they read it.
        if (intent.hasExtra(callDataExtraKey)) {
            callModel = intent.getSerializableExtra(callDataExtraKey) as CallInfoTransferModel
            mViewModel.setCallModel(callModel)
        }
        // fetchData is called whether or not a call model was set.
        mViewModel.fetchData()
        AdManager.loadNativeAd(this, afterCallDialogAdLayout)
        RemoteConfigFetcher().fetch()
    }

    private fun setDialogSettings() {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDestroy() {
        super.onDestroy()
        inForeground = false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun closeDialog() {
        finish()
    }

    override fun call() {
        // callModel.phone is passed as is, even if it is null.
        makeCall(this, callModel.phone)
    }

    override fun blockCaller() {
        // The number is formatted to E.164 and then turned into the form used for blocking. Either
        // step throws if it returns null.
        val phone = PhoneUtils.toFormattedPhoneNumber(this, callModel.phone!!, PhoneNumberUtil.PhoneNumberFormat.E164)!!
        val blockPhone = PhoneUtils.getCallBlockPhoneNumber(phone)!!
        // The entry is marked as added from a contact, has no location prefix and uses the default
        // block type.
        val model = CallBlockModel(
                name = callModel.name,
                phone = blockPhone,
                country = callModel.country,
                locationPrefix = null,
                addedFromContact = true,
                blockType = CallBlockType.DEFAULT.getBlockTypeInt()
        )
        // The model is built before the question, but only the positive button saves it. The
        // negative button only closes the dialog.
        dialogProvider.askYesNoQuestion(this,
            R.string.call_block, getString(R.string.call_block_confirmation, blockPhone), android.R.string.yes, android.R.string.no,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    model.save()
                    Toast.makeText(this, R.string.block_add_success, Toast.LENGTH_SHORT).show()
                }, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, R.drawable.ic_info)
    }

    override fun save() {
        saveContact(this, callModel.name, callModel.phone)
    }


    // A repeated start with the extra replaces callModel and updates the view model. Without the
    // extra, the previous model is kept.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.hasExtra(callDataExtraKey) == true) {
            callModel = intent.getSerializableExtra(callDataExtraKey) as CallInfoTransferModel
            mViewModel.setCallModel(callModel)
        }
    }

    override fun onPause() {
        super.onPause()
        // The flag is cleared as soon as the dialog is paused, not only when it stops or is
        // destroyed.
        inForeground = false
    }

    override fun onResume() {
        super.onResume()
        inForeground = true
    }

    override fun onStop() {
        super.onStop()
        inForeground = false
    }
}
