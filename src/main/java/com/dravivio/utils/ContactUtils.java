/*
 * Looks up device contacts by phone number through the Contacts provider's phone-lookup filter,
 * and shows a letter avatar in place of a photo. getContactUri builds on getContactIdByNumber and
 * turns its -1 sentinel into null. A caller can pass that URI to hasContactPhoto to choose between
 * a photo and showLetterAvatar. Every query goes through the content resolver of App.getContext(),
 * so that context must exist before any method runs.
 */
package com.dravivio.utils;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dravivio.application.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class ContactUtils {

    public static int getContactIdByNumber(String contactNumber) {
        // Encoding keeps characters such as '+', '#' or spaces from being read as URI syntax once
        // the number is appended as a path segment.
        contactNumber = Uri.encode(contactNumber);

        int contactId = -1;

        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumber);
        Cursor cursor = App.getContext()
                .getContentResolver()
                .query(phoneUri,
                        new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
                        null, null, null);

        // When several contacts match, each pass overwrites contactId, so the last row's ID wins;
        // with no rows it stays -1.
        while (cursor.moveToNext()) {
            contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }

        cursor.close();
        return contactId;
    }

    /**
     * A null or empty name leaves both views untouched. Otherwise the letter view gets a drawable
     * made from the name's first character and a value computed from the whole name, and the photo
     * view is hidden.
     */
    public static void showLetterAvatar(ImageView imgPhoto, ImageView imgLetter, String name) {
        if (!TextUtils.isEmpty(name)) {
            com.a.a.a.a_2 colorGenerator = com.a.a.a.a_2.b;

            imgLetter.setImageDrawable(com.a.a.a_2.a()
                    .a()
                    .a(String.valueOf(name.charAt(0)), colorGenerator.a(name)));
            imgLetter.setBackgroundColor(Color.TRANSPARENT);
            imgPhoto.setVisibility(View.GONE);
            imgLetter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-null stream means the provider holds a photo; the stream is opened only to test that
     * and is closed at once. A failure while closing is logged, and the result stays true.
     */
    public static boolean hasContactPhoto(Uri contactUri) {
        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(App.getContext().getContentResolver(), contactUri);
        boolean hasPhoto = false;
        if (inputStream != null) {
            hasPhoto = true;
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return hasPhoto;
    }

    public static Uri getContactUri(String contactNumber) {
        int contactId = getContactIdByNumber(contactNumber);
        Uri contactUri = null;

        // An ID of 42, for example, becomes the Contacts content URI with /42 appended; no match
        // (-1) leaves the result null.
        if (contactId >= 0)
            contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

        return contactUri;
    }

    public static String getDisplayName(String phoneNumber) {
        Cursor cursor = App.getContext()
                .getContentResolver()
                .query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                        new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
                        null,
                        null,
                        null
                );

        String name = null;
        // Only the first matching row's name is used; no match or a null cursor returns null.
        if (cursor != null && cursor.moveToFirst())
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        if (cursor != null)
            cursor.close();
        return name;
    }
}
