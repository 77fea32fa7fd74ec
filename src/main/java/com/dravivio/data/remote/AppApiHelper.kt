/*
 * Implements ApiHelper as thin pass-throughs to the library's Retrofit services: registration goes
 * to the user service, and number search goes to the first contact service. Each call returns the
 * service's Observable unchanged, so subscription, threading and error handling are left to the
 * caller.
 */
package com.dravivio.data.remote

import com.dravivio.data.model.db.SearchModel
import com.dravivio.data.model.others.User
import com.renbero.library.rest.services.ContactService
import com.renbero.library.rest.services.IpAddressService
import com.renbero.library.rest.services.UserService
import rx.Observable
import javax.inject.Inject

class AppApiHelper @Inject constructor(
    private val userV1: UserService.Version1,
    private val contactV1: ContactService.Version1,
    private val contactV2: ContactService.Version2,
    private val ipAddressService: IpAddressService
) : ApiHelper {

    override fun registerUser(countryIso: String, phoneCode: String): Observable<User> =
        userV1.register(countryIso, phoneCode)

    override fun searchContacts(number: String, page: Int, countryCode: String): Observable<List<SearchModel>> =
        contactV1.search(number, page, countryCode)
}
