package com.dravivio.data

import android.net.Uri
import com.dravivio.data.local.db.DbHelper
import com.dravivio.data.local.pref.PreferencesHelper
import com.dravivio.data.remote.ApiHelper

/** The one data source the view models use: the database, the preferences, the server and the phone's contacts. */
interface DataManager : DbHelper, PreferencesHelper, ApiHelper {

    /** The name and number of a contact picked from the contacts app, or null if the uri gives no row. */
    fun getContact(uri: Uri): Pair<String?, String?>?
}
