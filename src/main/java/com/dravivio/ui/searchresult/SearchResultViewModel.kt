package com.dravivio.ui.searchresult

import androidx.databinding.ObservableField
import com.dravivio.data.DataManager
import com.dravivio.data.model.db.SearchModel
import com.dravivio.ui.base.BaseViewModel
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchResultViewModel(dataManager: DataManager) : BaseViewModel<SearchResultNavigator>(dataManager) {

    /** The results of pages 1 to [page], in the order the server gave them. */
    val searchResults = ObservableField<List<SearchModel>>()

    var page = 1
        private set

    private var subscription: Subscription? = null

    fun setCallerIdModels(list: ArrayList<SearchModel>) {
        page = 1
        searchResults.set(list)
    }

    /** Asks the library's search service for [pageNumber]; its results join the shown ones. */
    fun loadMoreResults(phone: String, pageNumber: Int, countryCode: String) {
        subscription?.unsubscribe()
        subscription = dataManager.searchContacts(phone, pageNumber, countryCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ results ->
                page = pageNumber
                navigator?.onMoreResultsLoaded()
                searchResults.set(searchResults.get().orEmpty() + results)
            }, { navigator?.handleError(it) })
    }

    override fun onCleared() {
        subscription?.unsubscribe()
    }
}
