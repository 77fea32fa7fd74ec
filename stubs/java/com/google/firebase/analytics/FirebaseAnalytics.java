// Stand-in for Firebase Analytics (not served by any registry): holds the context it is given and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }
}
