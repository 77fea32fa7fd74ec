// Stand-in for the sign-in SDK's com.digits.sdk.android.DefaultInvitesFactory (no registry serves
// the SDK): the invites factory used when the app supplies none. It invites to the app by its
// label, with its store page as the URL. Both callbacks are called at once.
package com.digits.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class DefaultInvitesFactory implements InvitesFactory {

    private static Context context() {
        return Digits.getInstance().context;
    }

    private static String appName() {
        Context context = context();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @Override
    public String generateTitle(Bundle bundle) {
        return String.format(context().getString(R.string.dgts__invite_to_appname), appName());
    }

    @Override
    public void generateMessage(Bundle bundle, InviteFactoryMessageCallback callback) {
        callback.onMessageGenerated(context().getString(R.string.dgts__invite_message, appName()));
    }

    @Override
    public void generateUrl(Bundle bundle, InviteFactoryUrlCallback callback) {
        callback.onUrlGenerated(context().getString(R.string.dgts__invite_url, context().getPackageName()));
    }
}
