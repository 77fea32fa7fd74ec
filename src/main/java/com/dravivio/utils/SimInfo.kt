package com.dravivio.utils

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/** The phone's country, as the SIM, else the network, else the locale tells it. */
object SimInfo {

    /** Upper-case ISO 3166 code, for example "US". */
    @JvmStatic
    fun getCountryIso(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val iso = listOf(tm?.simCountryIso, tm?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrEmpty() } ?: ""
        return iso.uppercase(Locale.ROOT)
    }
}
