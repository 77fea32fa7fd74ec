package com.dravivio.ui.call_dialog

import androidx.databinding.ObservableField
import com.dravivio.data.DataManager
import com.dravivio.data.model.others.CallInfoTransferModel
import com.dravivio.ui.base.BaseViewModel

class AfterCallViewModel(dataManager: DataManager) : BaseViewModel<AfterCallNavigator>(dataManager) {
    val name = ObservableField("")
    val phone = ObservableField("")
    val country = ObservableField("")
    val photo = ObservableField("")
    private var callModel: CallInfoTransferModel? = null
    private var fetched = false

    /** A model set after the first fetchData (a new intent) replaces the shown call at once. */
    fun setCallModel(model: CallInfoTransferModel) {
        callModel = model
        if (fetched) fetchData()
    }

    /** Shows the model's name, number, country and photo; empty without a model. */
    fun fetchData() {
        fetched = true
        name.set(callModel?.name ?: "")
        phone.set(callModel?.phone ?: "")
        country.set(callModel?.country ?: "")
        photo.set(callModel?.photo ?: "")
    }

    fun onCallClick() = navigator.call()

    fun onSaveClick() = navigator.save()

    fun onBlockClick() = navigator.blockCaller()

    fun onCloseClick() = navigator.closeDialog()
}
