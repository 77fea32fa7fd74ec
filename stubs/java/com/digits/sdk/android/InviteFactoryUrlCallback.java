// Stand-in for the sign-in SDK's com.digits.sdk.android.InviteFactoryUrlCallback (no registry
// serves the SDK): receives the invite URL an InvitesFactory generates.
package com.digits.sdk.android;

public interface InviteFactoryUrlCallback {
    void onUrlGenerated(String url);
}
