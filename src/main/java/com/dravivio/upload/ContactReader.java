package com.dravivio.upload;

import android.net.Uri;
import android.text.TextUtils;

import com.dravivio.callerId.model.CallerIdDataModel;
import com.dravivio.utils.ContactUtils;

/**
 * Reads the phone's contacts (READ_CONTACTS) for the caller-ID lookups.
 */
public class ContactReader {

    /**
     * The contact saved for the number as caller data (name, photo, number), or null when the
     * number is not in the contacts.
     *
     * @param phone           the number's digits, used when no formatted number is given
     * @param formattedNumber the number as it is shown, e.g. "+1 415-555-0100"
     */
    public static CallerIdDataModel findCallerId(long phone, String formattedNumber) {
        String number = TextUtils.isEmpty(formattedNumber) ? "+" + phone : formattedNumber;
        String name = ContactUtils.getDisplayName(number);
        if (name == null) {
            return null;
        }

        CallerIdDataModel data = new CallerIdDataModel();
        data.setName(name);
        data.setFoundName(true);
        data.setPhoneNumber(number);
        Uri contactUri = ContactUtils.getContactUri(number);
        if (contactUri != null && ContactUtils.hasContactPhoto(contactUri)) {
            data.setImageUrl(contactUri.toString());
        }
        return data;
    }
}
