// Stand-in for the sign-in SDK's com.digits.sdk.android.ContactsClient (no registry serves the
// SDK): the client of the invites API, whose calls are signed with the active session. There is
// never an active session here (see Digits), so no call goes out: each one fails, reported
// asynchronously on the main thread as the real client's callbacks are.
package com.digits.sdk.android;

import android.os.Handler;
import android.os.Looper;

import com.digits.sdk.android.models.Invites;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;

import java.util.Map;

public class ContactsClient {
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public void recordInvites(String[] numbers, Callback<Map<String, Boolean>> callback) {
        failWithoutSession(callback);
    }

    public void lookupInvitesSent(Callback<Invites> callback) {
        failWithoutSession(callback);
    }

    private void failWithoutSession(final Callback<?> callback) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("No active Digits session"));
            }
        });
    }
}
