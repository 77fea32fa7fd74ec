// Stand-in for Google Mobile Ads (ads are not rebuilt): keeps the settings it is given; no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static String applicationId;
    private static boolean appMuted;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
