// Stand-in for the sign-in SDK's com.digits.sdk.android.InviteActionCallback (no registry serves
// the SDK): told when the user invites a contact from a row.
package com.digits.sdk.android;

interface InviteActionCallback {
    void onInvite(String contactId, String displayName, String phoneNumber);
}
