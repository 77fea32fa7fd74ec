/*
 * Stores contact timestamps, a dialer-shown flag and the registered User in a private
 * SharedPreferences file whose name the caller supplies. The User is kept as Gson JSON under a
 * single key. Each setter writes with apply, so the value is visible to the getters at once while
 * the disk write happens in the background.
 */
package com.dravivio.data.local.pref

import android.content.Context
import android.content.SharedPreferences
import com.dravivio.data.model.others.User
import com.google.gson.Gson

class AppPreferencesHelper(
    context: Context,
    prefFileName: String,
    private val mGson: Gson
) : PreferencesHelper {
    private val mPrefs: SharedPreferences

    override fun getContactsLastUpdatedTimestamp(): String? {
        // Timestamps are kept as strings, and "0" is returned when nothing has been stored yet.
        return mPrefs.getString(CONTACTS_LAST_UPDATED_TIMESTAMP, "0")
    }

    override fun getContactsSyncTimestamp(): String? {
        return mPrefs.getString(CONTACTS_SYNC_TIMESTAMP, "0")
    }

    override fun getUser(): User? {
        val json = mPrefs.getString(PREF_KEY_REGISTERED_USER, null)
        // A missing or empty stored value yields null instead of being handed to Gson.
        return if (json == null || json.isEmpty()) {
            null
        } else {
            mGson.fromJson(json, User::class.java)
        }
    }

    override fun isDialerShown(): Boolean {
        return mPrefs.getBoolean(PREF_DIAL_DIALOG_SHOWN, false)
    }

    override fun setContactsLastUpdatedTimestamp(timestamp: String) {
        mPrefs.edit().putString(CONTACTS_LAST_UPDATED_TIMESTAMP, timestamp).apply()
    }

    override fun setContactsSyncTimestamp(timestamp: String) {
        mPrefs.edit().putString(CONTACTS_SYNC_TIMESTAMP, timestamp).apply()
    }

    override fun setDialerShown(shown: Boolean) {
        mPrefs.edit().putBoolean(PREF_DIAL_DIALOG_SHOWN, shown).apply()
    }

    override fun setUser(user: User) {
        // Serializes the whole User under one key with the same Gson instance that getUser uses to
        // read it back.
        mPrefs.edit().putString(PREF_KEY_REGISTERED_USER, mGson.toJson(user)).apply()
    }

    companion object {
        private const val CONTACTS_LAST_UPDATED_TIMESTAMP = "CONTACTS_LAST_UPDATED_TIMESTAMP"
        private const val CONTACTS_SYNC_TIMESTAMP = "CONTACTS_SYNC_TIMESTAMP"
        /**
         * The stored key text differs from the constant's name; changing it would orphan users
         * already saved under the old key.
         */
        private const val PREF_KEY_REGISTERED_USER = "PREF_KEY_USER_LOGGED_IN_MODE"
        private const val PREF_DIAL_DIALOG_SHOWN = "PREF_DIAL_DIALOG_SHOWN"
    }

    init {
        // Assigned in init with MODE_PRIVATE, so mPrefs is ready before any getter or setter can
        // be called.
        mPrefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
    }
}
