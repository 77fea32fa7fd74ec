/*
 * Builds view models for the screens and hands each one the shared DataManager from the injected
 * constructor. create checks the known classes in order and returns the first one that the
 * requested type can hold.
 */
package com.dravivio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dravivio.data.DataManager
import com.dravivio.ui.block.CallBlockViewModel
import com.dravivio.ui.call_detail.callhistory.CallHistoryViewModel
import com.dravivio.ui.call_dialog.AfterCallViewModel
import com.dravivio.ui.register.RegisterViewModel
import com.dravivio.ui.searchresult.SearchResultViewModel
import javax.inject.Inject

/** Creates each Kotlin screen's view model from the data manager. */
class ViewModelProviderFactory @Inject constructor(
    private val dataManager: DataManager
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // isAssignableFrom matches when the requested class is this view model's class or a
        // supertype of it. Order therefore matters: asking for ViewModel itself yields a
        // RegisterViewModel.
        modelClass.isAssignableFrom(RegisterViewModel::class.java) -> RegisterViewModel(dataManager) as T
        modelClass.isAssignableFrom(CallBlockViewModel::class.java) -> CallBlockViewModel(dataManager) as T
        modelClass.isAssignableFrom(AfterCallViewModel::class.java) -> AfterCallViewModel(dataManager) as T
        modelClass.isAssignableFrom(CallHistoryViewModel::class.java) -> CallHistoryViewModel(dataManager) as T
        modelClass.isAssignableFrom(SearchResultViewModel::class.java) -> SearchResultViewModel(dataManager) as T
        else -> throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
    }
}
