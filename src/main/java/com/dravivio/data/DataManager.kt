package com.dravivio.data

import com.dravivio.data.local.db.DbHelper
import com.dravivio.data.local.pref.PreferencesHelper
import com.dravivio.data.remote.ApiHelper

/** The one data source the view models use: the database, the preferences and the server. */
interface DataManager : DbHelper, PreferencesHelper, ApiHelper
