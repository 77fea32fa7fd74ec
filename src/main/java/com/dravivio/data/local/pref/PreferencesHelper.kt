package com.dravivio.data.local.pref

import com.dravivio.data.model.others.User

interface PreferencesHelper {
    fun getContactsLastUpdatedTimestamp(): String?

    fun getContactsSyncTimestamp(): String?

    fun getUser(): User?

    fun isDialerShown(): Boolean

    fun setContactsLastUpdatedTimestmamp(timestamp: String)

    fun setContactsSyncTimestmamp(timestamp: String)

    fun setDialerShown(shown: Boolean)

    fun setUser(user: User)
}
