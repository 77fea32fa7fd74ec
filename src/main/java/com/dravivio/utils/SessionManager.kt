package com.dravivio.utils

import android.content.Context
import com.dravivio.data.local.pref.AppPreferencesHelper
import com.dravivio.data.model.others.User
import com.google.gson.Gson

/** Reads the registered user from the store the data layer writes it to. */
object SessionManager {

    /** The preference file AppPreferencesHelper keeps the user in. */
    const val PREF_FILE_NAME = "dravivio_pref"

    @JvmStatic
    fun getUser(context: Context): User? =
        AppPreferencesHelper(context, PREF_FILE_NAME, Gson()).getUser()
}
