// Stand-in for the sign-in SDK's com.digits.sdk.android.InvitesFactory (no registry serves the
// SDK): supplies an invite's title, message and URL. The bundle holds the invite screen's extras
// plus "display_name", "phone_number" and "email" of the invited contact. Each callback is called
// exactly once.
package com.digits.sdk.android;

import android.os.Bundle;

public interface InvitesFactory {
    String generateTitle(Bundle bundle);

    void generateMessage(Bundle bundle, InviteFactoryMessageCallback callback);

    void generateUrl(Bundle bundle, InviteFactoryUrlCallback callback);
}
