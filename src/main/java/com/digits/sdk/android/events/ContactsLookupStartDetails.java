package com.digits.sdk.android.events;

import androidx.annotation.NonNull;

/**
 * Event payload that only records whether a contacts lookup resumes from a cursor.
 */
public class ContactsLookupStartDetails {
    // whether we are starting with an existing cursor
    @NonNull
    public final boolean hasCursor;

    // The argument is the existing cursor; null or empty means there is no cursor.
    public ContactsLookupStartDetails(String cursor) {
        // Null and "" both give false. Any other string, even one of only spaces, gives true.
        this.hasCursor = (cursor != null && !cursor.isEmpty());
    }

    public ContactsLookupStartDetails(@NonNull boolean hasCursor) {
        this.hasCursor = hasCursor;
    }

    @Override
    public String toString() {
        String base = this.getClass().getName() + "{";
        String hasCursor = "hasCursor='" + this.hasCursor + "'";
        return base + hasCursor + "}";
    }
}
