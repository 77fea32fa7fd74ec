/*
 * Builds and launches the share chooser for one contact's invite. show writes the contact's
 * details into the bundle, then generateFullInvite asks the factory for a message and a URL. The
 * callback that arrives second calls startActivity. startActivity joins the two strings and finds
 * the apps that accept plain-text sends. It builds labeled intents for apps that match the
 * registered strategies and offers them as initial intents on a chooser built from the default
 * strategy. The constructor's bundle is changed by show and reused by each later invite.
 */
package com.digits.sdk.android.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.digits.sdk.android.DefaultInvitesFactory;
import com.digits.sdk.android.InviteFactoryMessageCallback;
import com.digits.sdk.android.InviteFactoryUrlCallback;
import com.digits.sdk.android.InvitesFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class InviteStrategyChooser {

    final Bundle bundle;
    final Context context;
    /**
     * Only the email strategy is registered, so only matching mail apps get labeled entries.
     */
    List<InviteStrategy> inviteStrategies;
    InviteStrategy defaultStrategy;
    InvitesFactory invitesFactory;
    DefaultInvitesFactory defaultInvitesFactory;

    public InviteStrategyChooser(Context context, Bundle bundle, InviteStrategy defaultStrategy, InvitesFactory invitesFactory) {
        this.context = context;
        this.bundle = bundle;
        this.defaultStrategy = defaultStrategy;
        this.inviteStrategies = new ArrayList<>();
        inviteStrategies.add(InviteStrategy.emailInviteStrategy);
        this.invitesFactory = invitesFactory;
        this.defaultInvitesFactory = new DefaultInvitesFactory();
    }

    public Intent createIntentChooser(Bundle bundle, String title, String text) {
        // Passes a null ResolveInfo, so the default strategy must not use info.
        final Intent intent = defaultStrategy.createIntent(null, context, bundle, invitesFactory, text);
        return Intent.createChooser(intent,title);
    }

    @NonNull
    public LabeledIntent createLabeledIntent(PackageManager pm, ResolveInfo info, String strategyName, Intent intent) {
        // The label and icon come from the resolved app. strategyName, which is the package name,
        // becomes the source package.
        return new LabeledIntent(intent, strategyName, info.loadLabel(pm),
                info.icon);
    }

    protected void generateFullInvite(final Bundle bundle, final InvitesFactory factory) {

        final StringBuilder textBuilder = new StringBuilder();
        final StringBuilder urlBuilder = new StringBuilder();
        // Two counts, one for the message and one for the URL. Each callback counts down and
        // checks for zero. For example, if the message arrives first the count goes 2 to 1 and
        // nothing starts; when the URL arrives it goes 1 to 0 and the chooser starts.
        final CountDownLatch latch = new CountDownLatch(2);
        final String title = factory.generateTitle(bundle);

        InviteFactoryUrlCallback urlCallback = new InviteFactoryUrlCallback() {
            @Override
            public void onUrlGenerated(String url) {
                urlBuilder.append(url);
                latch.countDown();
                if(latch.getCount() == 0) {
                    startActivity(textBuilder.toString(),urlBuilder.toString(),title);
                }
            }

        };

        // The message is requested before the URL, but the arrival order depends on the factory.
        factory.generateMessage(bundle, new InviteFactoryMessageCallback() {
            @Override
            public void onMessageGenerated(String message) {
                textBuilder.append(message);
                latch.countDown();
                if(latch.getCount() == 0) {
                    startActivity(textBuilder.toString(),urlBuilder.toString(),title);
                }
            }
        });
        factory.generateUrl(bundle, urlCallback);
    }

    public void show(String displayName, String phoneNumber, String email) {
        // Overwrites the values from any earlier invite in the shared bundle. Null arguments are
        // stored as null.
        bundle.putString("display_name", displayName);
        bundle.putString("phone_number", phoneNumber);
        bundle.putString("email", email);

        generateFullInvite(bundle, invitesFactory);
    }

    protected void startActivity(String message, String url, String chooserDialogTitle) {
        // For example, "Try it" and "u" give "Try it u"; an empty URL leaves a trailing space.
        final String textMessage = message + " " + url;

        final PackageManager pm = context.getPackageManager();
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Flags 0 lists every activity that handles a plain-text ACTION_SEND.
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        final List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the package and attempt to match that against the invite strategies
            final ResolveInfo ri = resInfo.get(i);
            // An app that matches several strategies gets one labeled entry for each match.
            for (InviteStrategy inviteStrategy : inviteStrategies) {
                String strategyName = ri.activityInfo.packageName;
                if (inviteStrategy.isCompatibleApp(strategyName)) {
                    Intent intent = inviteStrategy.createIntent(ri, context, bundle, invitesFactory, textMessage);
                    LabeledIntent labeledIntent = createLabeledIntent(pm, ri, strategyName, intent);
                    intentList.add(labeledIntent);
                }
            }
        }

        // convert intent list to array
        final LabeledIntent[] labeledIntents = intentList.toArray(
                new LabeledIntent[intentList.size()]);

        // the chooser is built from the default strategy intent; the labeled intents are
        // offered as initial intents.
        final Intent chooser = createIntentChooser(bundle, chooserDialogTitle, textMessage);
        // The chooser shows the labeled intents along with the targets of the default strategy's
        // intent.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntents);
        context.startActivity(chooser);
    }
}
