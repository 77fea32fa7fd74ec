/*
 * Holds the call-block screen's state: the stored entries as LiveData, and the shown entries as an
 * observable list that the adapter follows. A typed number or a picked contact is cut down to +
 * and digits, then passed to the navigator for confirmation. saveCallBlock stores a confirmed
 * entry and fetches the list again.
 */
package com.dravivio.ui.block

import android.net.Uri
import androidx.databinding.ObservableArrayList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dravivio.data.DataManager
import com.dravivio.data.model.db.CallBlockModel
import com.dravivio.data.model.others.InputDialogModel
import com.dravivio.ui.base.BaseViewModel

class CallBlockViewModel(dataManager: DataManager) : BaseViewModel<CallBlockNavigator>(dataManager) {

    private val mCallBlockList = MutableLiveData<List<CallBlockModel>>()

    /** The stored entries, newest first, as last fetched. */
    val callBlockList: LiveData<List<CallBlockModel>>
        get() = mCallBlockList

    /** The entries the list shows. */
    val callBlockItems = ObservableArrayList<CallBlockModel>()

    fun fetchCallBlocks() {
        // setValue delivers at once, so this must run on the main thread; getCallBlocks also runs
        // on the caller's thread.
        mCallBlockList.value = dataManager.getCallBlocks()
    }

    fun updateResults(list: List<CallBlockModel>) {
        // Clearing and then adding fires a removal callback and then an insertion callback, and
        // the adapter redraws on each.
        callBlockItems.clear()
        callBlockItems.addAll(list)
    }

    /** A typed number: kept with its leading + and digits only, then confirmed. */
    fun blockInputNumber(model: InputDialogModel) {
        // Every character except + and digits is dropped, so "+49 (30) 123-4" becomes "+49301234";
        // input with neither becomes empty.
        val number = model.number.replace(Regex("[^+0-9]"), "")
        if (number.isEmpty()) {
            navigator?.handleError(IllegalArgumentException("no number entered"))
            return
        }
        navigator?.confirmAddBlockContact(
            CallBlockModel(null, number, null, null, false, CallBlockType.DEFAULT.code), false)
    }

    fun saveCallBlock(model: CallBlockModel) {
        try {
            // Only a RuntimeException is caught. On failure nothing is fetched again, and the
            // navigator, if it still exists, gets the error.
            dataManager.saveCallBlock(model)
            fetchCallBlocks()
        } catch (e: RuntimeException) {
            navigator?.handleError(e)
        }
    }

    /** A contact picked from the contacts app: its name and first number, then confirmed. */
    fun loadContact(uri: Uri) {
        val contact = dataManager.getContact(uri)
        val number = contact?.second?.replace(Regex("[^+0-9]"), "")
        if (number.isNullOrEmpty()) {
            navigator?.handleError(IllegalStateException("the contact has no number"))
            return
        }
        navigator?.confirmAddBlockContact(
            CallBlockModel(contact.first, number, null, null, true, CallBlockType.DEFAULT.code), false)
    }
}
