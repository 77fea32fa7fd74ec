package com.dravivio.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dravivio.callerId.model.CallerIdDataModel;

/**
 * Hands a number to the phone's own apps: the dialer, the SMS app and the contact editor.
 */
public class ContactActions {

    private static final String TAG = ContactActions.class.getSimpleName();

    /** Opens the dialer with the number filled in, without calling. */
    public static void openNumber(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
    }

    /** Calls the number; without CALL_PHONE the dialer opens with it instead. */
    public static void callNumber(Context context, String number) {
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        start(context, new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void sendSms(Context context, String number) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null)));
    }

    /** Opens the contact editor with the caller's name and number filled in. */
    public static void saveContact(Context context, CallerIdDataModel data) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, data.getName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, data.getPhoneNumber());
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app for " + intent, e);
        }
    }
}
