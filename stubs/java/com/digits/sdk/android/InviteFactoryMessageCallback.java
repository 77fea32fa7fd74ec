// Stand-in for the sign-in SDK's com.digits.sdk.android.InviteFactoryMessageCallback (no registry
// serves the SDK): receives the invite message an InvitesFactory generates.
package com.digits.sdk.android;

public interface InviteFactoryMessageCallback {
    void onMessageGenerated(String message);
}
