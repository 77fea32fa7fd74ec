package com.dravivio.ui.caller_id

import androidx.databinding.ObservableField
import com.dravivio.data.DataManager
import com.dravivio.data.model.others.CallInfoTransferModel
import com.dravivio.ui.base.BaseViewModel
import javax.inject.Inject

class CallerIdViewModel @Inject constructor(dataManager: DataManager) : BaseViewModel<CallerIdNavigator>(dataManager) {
    val name = ObservableField("")
    val phone = ObservableField("")
    val country = ObservableField("")
    val photo = ObservableField("")

    fun setCallInfo(model: CallInfoTransferModel) {
        name.set(model.name ?: "")
        phone.set(model.phone ?: "")
        country.set(model.country ?: "")
        photo.set(model.photo ?: "")
    }

    fun onCloseClick() = navigator.closeDialog()
}
