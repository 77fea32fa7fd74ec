/*
 * Runs a phone sign-in through the Digits SDK and reports the outcome to an AuthListener. start
 * records whether to drop the current session and then calls authenticate, which builds a
 * callback, wraps it in an AuthConfig and launches the flow. On success the session's Twitter
 * token and the app's Twitter config are used to sign OAuth Echo headers for verify-credentials.
 * Those headers are serialized to JSON and passed to onSuccess with the callback's string
 * argument. On failure the DigitsException goes to onFailure.
 */
package com.dravivio.auth;

import android.content.Context;
import android.util.Log;

import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.AuthConfig;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsOAuthSigning;
import com.digits.sdk.android.DigitsSession;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.Map;

public class DigitsAuthenticator {

    private AuthListener listener;
    private final Context context;
    /**
     * Written by each start call and read once, synchronously, inside authenticate.
     */
    private boolean clearSession = false;

    public DigitsAuthenticator(Context context, AuthListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Holds the callback from the latest authenticate call and is replaced on every call.
     */
    private AuthCallback callback;

    private void authenticate() {
        try {
            if (clearSession)
                Digits.clearActiveSession();

            callback = new AuthCallback() {
                @Override
                public void failure(DigitsException e) {
                    Log.d("AuthenticatorV2", "Twitter auth Failure");
                    listener.onFailure(e);
                }

                @Override
                public void success(DigitsSession digitsSession, String s) {
                    Log.d("AuthenticatorV2", "Twitter auth success");
                    // A null token or one that is not a TwitterAuthToken ends the callback here,
                    // so the listener gets neither onSuccess nor onFailure.
                    if (digitsSession.getAuthToken() != null && digitsSession.getAuthToken() instanceof TwitterAuthToken) {
                        TwitterAuthToken authToken = (TwitterAuthToken) digitsSession.getAuthToken();
                        TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();

                        DigitsOAuthSigning oauthSigning = new DigitsOAuthSigning(authConfig, authToken);
                        Map<String, String> authHeaders = oauthSigning.getOAuthEchoHeadersForVerifyCredentials();
                        Gson gson = new Gson();
                        // Produces one JSON object whose keys are the header names and whose
                        // values are the signed header values.
                        String json = gson.toJson(authHeaders);
                        // only header names are logged, the values carry credentials
                        for (Map.Entry<String, String> entry : authHeaders.entrySet()) {
                            Log.i("digits", entry.getKey());
                        }

                        listener.onSuccess(s, json);
                    }
                }
            };
            AuthConfig.Builder builder = new AuthConfig.Builder()
                    .withAuthCallBack(callback);

            Digits.authenticate(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AuthenticatorV2", "Twitter auth Exception");
        }
    }

    /**
     * Synchronized so that concurrent calls cannot overwrite clearSession before authenticate has
     * read it.
     */
    public synchronized void start(boolean clearSession) {
        this.clearSession = clearSession;
        Log.d("AuthenticatorV2", "Begin of authentication");
        authenticate();
    }

    public interface AuthListener {
        void onFailure(DigitsException e);

        /**
         * authHeaders is the JSON text built from the signed header map, not a map.
         */
        void onSuccess(String phoneNumber, String authHeaders);
    }
}
