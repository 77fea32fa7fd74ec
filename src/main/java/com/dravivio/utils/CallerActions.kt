package com.dravivio.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import androidx.core.content.ContextCompat

/** Calls the number; without the CALL_PHONE permission the dialer opens with it instead. */
fun makeCall(context: Context, phone: String?) {
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
    context.startActivity(Intent(if (granted) Intent.ACTION_CALL else Intent.ACTION_DIAL, Uri.parse("tel:" + (phone ?: ""))))
}

/** Opens the contacts app's new-contact form filled with the name and number. */
fun saveContact(context: Context, name: String?, phone: String?) {
    context.startActivity(Intent(ContactsContract.Intents.Insert.ACTION).apply {
        type = ContactsContract.RawContacts.CONTENT_TYPE
        putExtra(ContactsContract.Intents.Insert.NAME, name)
        putExtra(ContactsContract.Intents.Insert.PHONE, phone)
    })
}
