// Stand-in for the sign-in SDK's com.digits.sdk.android.DigitsContactsCursor (no registry serves
// the SDK): the contacts of the invite screen, the in-app users' rows first, then the others'.
// Each row also answers whether an invite to its number is known.
package com.digits.sdk.android;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.digits.sdk.android.models.DigitsUser;
import com.digits.sdk.android.models.Invite;

import java.util.List;

public class DigitsContactsCursor extends MergeCursor {
    static final String NAME_FIELD = Phone.DISPLAY_NAME;
    static final String PHONE_NUMBER_FIELD = Phone.NUMBER;

    private final List<Invite> invites;

    /**
     * Either cursor may be null; with both null the result is empty but still has the projection's
     * columns, which the list's adapter needs.
     */
    public DigitsContactsCursor(Cursor inAppCursor, Cursor outAppCursor, List<DigitsUser> inAppUsers,
                                List<Invite> invites, String[] projection) {
        super(new Cursor[]{inAppCursor, inAppCursor == null && outAppCursor == null
                ? new MatrixCursor(projection) : outAppCursor});
        this.invites = invites;
    }

    /** The status of the invite sent to this row's number, or null when there is none. */
    public Invite.Status getInviteStatus() {
        int column = getColumnIndex(PHONE_NUMBER_FIELD);
        if (invites == null || column < 0) {
            return null;
        }
        String number = getString(column);
        for (Invite invite : invites) {
            if (invite.phoneNumber != null && invite.phoneNumber.equals(number)) {
                return invite.status;
            }
        }
        return null;
    }
}
