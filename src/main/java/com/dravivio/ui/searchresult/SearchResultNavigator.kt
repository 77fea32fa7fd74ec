package com.dravivio.ui.searchresult

interface SearchResultNavigator {
    fun handleError(t: Throwable)

    fun onMoreResultsLoaded()
}
