/*
 * Reads and writes the app's stored settings: two contact timestamps kept as strings, the
 * registered user and whether the dialer was shown.
 */
package com.dravivio.data.local.pref

import com.dravivio.data.model.others.User

interface PreferencesHelper {
    fun getContactsLastUpdatedTimestamp(): String?

    fun getContactsSyncTimestamp(): String?

    fun getUser(): User?

    fun isDialerShown(): Boolean

    fun setContactsLastUpdatedTimestamp(timestamp: String)

    fun setContactsSyncTimestamp(timestamp: String)

    fun setDialerShown(shown: Boolean)

    fun setUser(user: User)
}
