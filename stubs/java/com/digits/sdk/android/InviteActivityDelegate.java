// Stand-in for the sign-in SDK's com.digits.sdk.android.InviteActivityDelegate (no registry serves
// the SDK): what InviteActivity hands its work to.
package com.digits.sdk.android;

interface InviteActivityDelegate {
    void init();

    void onBackPressed();
}
