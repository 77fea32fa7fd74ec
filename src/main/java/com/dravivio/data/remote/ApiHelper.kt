package com.dravivio.data.remote

import com.dravivio.data.model.db.SearchModel
import com.dravivio.data.model.others.User
import rx.Observable

/** The library's server calls the screens make. */
interface ApiHelper {

    /** Registers this device with the library's user service; emits the new user (id, password). */
    fun registerUser(countryIso: String, phoneCode: String): Observable<User>

    /** One page of the library's search results for a number. */
    fun searchContacts(number: String, page: Int, countryCode: String): Observable<List<SearchModel>>
}
