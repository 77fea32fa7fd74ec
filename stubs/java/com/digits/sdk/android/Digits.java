// Stand-in for the sign-in SDK's facade com.digits.sdk.android.Digits (no registry serves the SDK).
// Its start (start(Context), at the app's start, as the SDK was started with the app) makes the
// instance and registers the default invites factory, unless the app registered its own. Sign-in
// never happens here: the session manager has no active session, so the invites API is never
// called and isDigitsUser() is false.
package com.digits.sdk.android;

import android.content.Context;

import com.digits.sdk.android.internal.Dependencies;
import com.twitter.sdk.android.core.SessionManager;

public class Digits {
    /** The invite screen's result extra: the invites made, an ArrayList of models.Invite. */
    public static final String EXTRA_INVITES = "EXTRA_INVITES";

    private static Digits instance;

    final Context context;
    private final DigitsEventCollector digitsEventCollector = new DigitsEventCollector();
    private final ContactsClient contactsClient = new ContactsClient();
    private final SessionManager<DigitsSession> sessionManager = new SessionManager<DigitsSession>() {
        @Override
        public DigitsSession getActiveSession() {
            return null;
        }
    };

    private Digits(Context context) {
        this.context = context;
    }

    public static synchronized void start(Context context) {
        if (instance == null) {
            instance = new Digits(context.getApplicationContext());
            if (Dependencies.singleton.getInvitesFactory() == null) {
                Dependencies.singleton.setInvitesFactory(new DefaultInvitesFactory());
            }
        }
    }

    public static synchronized Digits getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Digits must be started (Digits.start) before use");
        }
        return instance;
    }

    public static SessionManager<DigitsSession> getSessionManager() {
        return getInstance().sessionManager;
    }

    public static boolean isDigitsUser() {
        return getSessionManager().getActiveSession() != null;
    }

    public DigitsEventCollector getDigitsEventCollector() {
        return digitsEventCollector;
    }

    public ContactsClient getContactsClient() {
        return contactsClient;
    }
}
