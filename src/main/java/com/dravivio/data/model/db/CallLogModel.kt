/*
 * Holds one call-log entry: the number, three call-type codes and a list of recent calls. Its
 * display fields (name, image, blocked and server flags) are read from observable holders in
 * liveItems, so bound views update when setData or setName changes them.
 */
package com.dravivio.data.model.db

import android.text.format.DateUtils
import androidx.databinding.ObservableBoolean
import com.dravivio.data.model.others.PhoneNumberModel
import androidx.databinding.ObservableField
import java.io.Serializable
import java.util.ArrayList
import kotlin.collections.first

class CallLogModel : Serializable {

     var phoneNumberModel: PhoneNumberModel? = null
     var number: String = ""
     val isNumberVisible: Boolean get() = true
     var callType1: Int = 0
     var callType2: Int = 0
     var callType3: Int = 0
    val recents = ArrayList<Recent>()
    /**
     * Falls back to an empty string when the observable image has been set to null.
     */
    val image: String get() = liveItems.image.get() ?: ""

    /**
     * Reads and writes go straight to liveItems.isBlocked, so a change here reaches any view bound
     * to that observable.
     */
    var isBlocked: Boolean
        get() = liveItems.isBlocked.get()
        set(value) {
            liveItems.isBlocked.set(value)
        }

    val isFromServer: Boolean get() = liveItems.isFromServer.get()

    val name: String? get() = liveItems.name.get()

    val liveItems = LiveItems()

    inner class LiveItems {
        val name = ObservableField<String>()
        val isFromServer = ObservableBoolean(false)
        val image = ObservableField("")
        val isBlocked = ObservableBoolean(false)
    }

    fun setData(name: String, isFromServer: Boolean, image: String, isBlocked: Boolean) {
        liveItems.name.set(name)
        liveItems.image.set(image)
        liveItems.isBlocked.set(isBlocked)
        liveItems.isFromServer.set(isFromServer)
    }

    fun setName(name: String) {
        liveItems.name.set(name)
    }

    // The count is only reported when there are more than three recent calls.
    fun getRecentCallsCount(): Int {
        return if (recents.size > 3) recents.size else 0
    }

    /**
     * Formats the date of the first entry in recents relative to the current time, e.g. "5 minutes
     * ago"; it is empty when there are no recents.
     */
    val recentCallTime: String
        get() = if (recents.isNullOrEmpty()) "" else DateUtils.getRelativeTimeSpanString(
            recents.first().date
        ).toString()
}
