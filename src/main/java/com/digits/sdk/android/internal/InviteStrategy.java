/*
 * Builds the intents used to send an invite through a particular kind of app. Each strategy
 * decides whether it handles an app by a substring match on the package name, then builds the
 * intent for that app. The base createIntent aims a plain-text ACTION_SEND at the resolved
 * activity, and the Twitter and email strategies add their extras on top of it. The MMS and
 * WhatsApp strategies build their own intents without calling the base.
 */
package com.digits.sdk.android.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.digits.sdk.android.InvitesFactory;

public abstract class InviteStrategy {
    public static final String TAG = "InviteStrategy";
    public static final TwitterInviteStrategy twitterInviteStrategy = new TwitterInviteStrategy();
    public static final EmailInviteStrategy emailInviteStrategy = new EmailInviteStrategy();
    public static final MMSInviteStrategy mmsInviteStrategy = new MMSInviteStrategy();
    public static final WhatsappInviteStrategy whatsappInviteStrategy = new WhatsappInviteStrategy();

    /**
     * A substring test, so any package name containing the fragment counts as a match.
     */
    public abstract boolean isCompatibleApp(String packageName);

    /**
     * Reads info.activityInfo, so info must not be null. The context, bundle, factory and text are
     * unused here.
     */
    public Intent createIntent(ResolveInfo info, Context context, Bundle bundle, InvitesFactory invitesFactory, String text) {
        final Intent intent = new Intent();
        intent.setPackage(info.activityInfo.packageName);
        // Setting both the package and the component ties the intent to that exact activity, so no
        // further resolution is needed.
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        return intent;
    }

    /** Strategery to invite twitter users. */
    static class TwitterInviteStrategy extends InviteStrategy {

        @Override
        public Intent createIntent(ResolveInfo info, Context context, Bundle bundle, InvitesFactory invitesFactory, String text) {
            Intent intent = super.createIntent(info,context,bundle,invitesFactory,text);
            // Puts in fixed text and ignores the text argument.
            intent.putExtra(Intent.EXTRA_TEXT, "Share on Twitter");
            return intent;
        }

        @Override
        public boolean isCompatibleApp(String packageName) {
            return packageName.contains("twitter");
        }

    }

    /** Strategery to invite users via email. */
    static class EmailInviteStrategy extends InviteStrategy {

        @Override
        public boolean isCompatibleApp(String packageName) {
            return packageName.contains("android.email") ||
                    packageName.contains("com.google.android.gm");

        }

        @Override
        public Intent createIntent(ResolveInfo info, Context context, Bundle bundle, InvitesFactory invitesFactory, String text) {
            // The subject comes from the factory using the same bundle. If the bundle has no
            // "email" key, EXTRA_EMAIL holds one null entry.
            final String title = invitesFactory.generateTitle(bundle);
            final Intent intent = super.createIntent(info,context,bundle,invitesFactory,text);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{bundle.getString("email")});
            // Replaces the base text/plain type so the intent is aimed at mail handling.
            intent.setType("message/rfc822");
            return intent;
        }
    }

    /** Strategery to invite users via MMS. */
    public static class MMSInviteStrategy extends InviteStrategy {

        // package-private to restrict creation
        MMSInviteStrategy() {
        }

        @Override
        public boolean isCompatibleApp(String packageName) {
            return packageName.contains("mms");
        }

        /**
         * Ignores info, so a null ResolveInfo is fine. A missing "phone_number" gives the URI
         * "sms:null".
         */
        @Override
        public Intent createIntent(ResolveInfo info, Context context, Bundle bundle, InvitesFactory invitesFactory, String text) {

            final Uri uri = Uri.parse("sms:" + bundle.getString("phone_number"));
            // Uses ACTION_VIEW on the sms URI, unlike the ACTION_SEND of the other strategies.
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("sms_body", text);
            return intent;
        }

    }

    /** Strategery to invite whatsapp users. */
    static class WhatsappInviteStrategy extends InviteStrategy {

        @Override
        public boolean isCompatibleApp(String packageName) {
            return packageName.contains("com.whatsapp");
        }

        @Override
        public Intent createIntent(ResolveInfo info, Context context, Bundle bundle, InvitesFactory invitesFactory, String text) {
            // Ignores info and sets only the package, so the system picks the matching activity
            // inside that package.
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setPackage("com.whatsapp");
            intent.setType("text/plain");
            return intent;
        }

    }
}
