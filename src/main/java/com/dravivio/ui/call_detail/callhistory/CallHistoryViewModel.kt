package com.dravivio.ui.call_detail.callhistory

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dravivio.application.App
import com.dravivio.data.DataManager
import com.dravivio.data.model.db.CallBlockModel
import com.dravivio.data.model.db.CallLogModel
import com.dravivio.data.model.db.Recent
import com.dravivio.data.model.others.PhoneNumberModel
import com.dravivio.ui.base.BaseViewModel
import com.dravivio.ui.block.CallBlockType
import com.greysonparrelli.permiso.Permiso

class CallHistoryViewModel(dataManager: DataManager) : BaseViewModel<CallHistoryNavigator>(dataManager),
    CallHistoryAdapter.CallBackListener {

    /** The number's calls, newest first, with its name and whether it is blocked. */
    val callLog = ObservableField<CallLogModel>()

    private val addToBlockListCompleted = MutableLiveData<Boolean>()

    fun getAddToBlockListCompleted(): LiveData<Boolean> = addToBlockListCompleted

    /** Reads the number's calls once the call log may be read (without leave, the list has none). */
    fun setPhoneNumberModel(model: PhoneNumberModel) {
        // The permission is requested on each call. If it is refused, readCallLog still builds a
        // model, with no calls.
        Permiso.getInstance().requestPermissions(object : Permiso.IOnPermissionResult {
            override fun onPermissionResult(resultSet: Permiso.ResultSet) {
                callLog.set(readCallLog(model, resultSet.areAllPermissionsGranted()))
            }

            override fun onRationaleRequested(callback: Permiso.IOnRationaleProvided, vararg permissions: String) {
                // The request continues without showing any rationale.
                callback.onRationaleProvided()
            }
        }, Manifest.permission.READ_CALL_LOG)
    }

    private fun readCallLog(phone: PhoneNumberModel, granted: Boolean): CallLogModel {
        val model = CallLogModel()
        model.phoneNumberModel = phone
        model.number = phone.number
        var name = phone.name
        val context = App.getContext()
        val columns = arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME)
        // The whole call log is read and each number is compared in code. PhoneNumberUtils.compare
        // matches numbers stored in different formats, which an exact selection on NUMBER would
        // miss.
        if (granted) context.contentResolver.query(CallLog.Calls.CONTENT_URI, columns, null, null, null)?.use {
            while (it.moveToNext()) {
                if (!PhoneNumberUtils.compare(it.getString(0), phone.number)) continue
                model.recents.add(Recent(it.getInt(1), it.getLong(2)))
                // The first cached name found is used only when the given model has no name.
                if (name.isNullOrEmpty()) name = it.getString(3)
            }
        }
        // Sorted here because the query asks for no order.
        model.recents.sortByDescending { it.date }
        // The contacts lookup comes last, only when neither source gave a name.
        if (name.isNullOrEmpty()) name = contactName(context, phone.number)
        // Only number entries count as blocked; country entries are not checked.
        model.setData(name ?: "", false, "", dataManager.getCallBlocks().any {
            it.type == CallBlockType.DEFAULT.code && PhoneNumberUtils.compare(it.blockedNumber, phone.number)
        })
        return model
    }

    /** The name the number has in the contacts, when they may be read. */
    private fun contactName(context: Context, number: String): String? {
        // Querying without the permission would throw a SecurityException, so null is returned
        // instead.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return null
        // Encoding keeps characters such as + and spaces intact inside the path segment.
        val lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        return context.contentResolver.query(lookup, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }

    /** Saves a number block for the model's number; the screen then returns RESULT_OK. */
    override fun onAddToBlockList(callLogModel: CallLogModel) {
        // Keeps digits and + only, for example "+49 (30) 123" becomes "+4930123".
        val number = callLogModel.number.replace(Regex("[^+0-9]"), "")
        dataManager.saveCallBlock(CallBlockModel(callLogModel.name, number, null, null, false, CallBlockType.DEFAULT.code))
        // setValue must run on the main thread. The screen observes this to finish.
        addToBlockListCompleted.value = true
    }
}
