package com.dravivio.data

import android.content.Context
import com.dravivio.data.local.db.DbHelper
import com.dravivio.data.local.pref.PreferencesHelper
import com.dravivio.data.remote.ApiHelper
import javax.inject.Inject

class AppDataManager @Inject constructor(
    private val mContext: Context,
    private val mDbHelper: DbHelper,
    private val mPreferencesHelper: PreferencesHelper,
    private val mApiHelper: ApiHelper
) : DataManager, DbHelper by mDbHelper, PreferencesHelper by mPreferencesHelper, ApiHelper by mApiHelper
