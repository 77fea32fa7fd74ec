/*
 * Implements DataManager by delegating every database, preference and server call to the injected
 * helpers through Kotlin interface delegation. The only code of its own is the contact lookup,
 * which runs two content-provider queries.
 */
package com.dravivio.data

import android.content.Context
import android.net.Uri
import android.provider.BaseColumns
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import com.dravivio.data.local.db.DbHelper
import com.dravivio.data.local.pref.PreferencesHelper
import com.dravivio.data.remote.ApiHelper
import javax.inject.Inject

class AppDataManager @Inject constructor(
    private val mContext: Context,
    private val mDbHelper: DbHelper,
    private val mPreferencesHelper: PreferencesHelper,
    private val mApiHelper: ApiHelper
) : DataManager, DbHelper by mDbHelper, PreferencesHelper by mPreferencesHelper, ApiHelper by mApiHelper {

    /** The contact's name, and its number from the contact's first phone row. */
    override fun getContact(uri: Uri): Pair<String?, String?>? {
        val resolver = mContext.contentResolver
        resolver.query(uri, null, null, null, null)?.use { row ->
            if (!row.moveToFirst()) return null
            // The display-name column may be absent; its index is then -1, which gives a null name
            // instead of an exception.
            val name = row.getColumnIndex(Contacts.DISPLAY_NAME).takeIf { it >= 0 }?.let { row.getString(it) }
            // A cursor without an _ID column throws here, because getColumnIndexOrThrow is used.
            val id = row.getString(row.getColumnIndexOrThrow(BaseColumns._ID))
            // Finds the contact's phone rows by its _ID and returns only the number of the first
            // row. A contact with no phone rows gives name to null.
            resolver.query(Phone.CONTENT_URI, arrayOf(Phone.NUMBER), Phone.CONTACT_ID + " = ?", arrayOf(id), null)?.use {
                return name to (if (it.moveToFirst()) it.getString(0) else null)
            }
            return name to null
        }
        return null
    }
}
