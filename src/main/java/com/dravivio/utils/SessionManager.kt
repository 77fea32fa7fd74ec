package com.dravivio.utils

import android.content.Context
import com.dravivio.dagger.module.AppModule
import com.dravivio.data.local.pref.AppPreferencesHelper
import com.dravivio.data.model.others.User
import com.google.gson.Gson

/** Reads the registered user from the store the data layer writes it to. */
object SessionManager {

    @JvmStatic
    fun getUser(context: Context): User? =
        AppPreferencesHelper(context, AppModule.PREF_NAME, Gson()).getUser()
}
