package com.dravivio.application.ads;

import com.dravivio.R;
import com.dravivio.application.App;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Holds the after-call dialog's one banner. The view is kept from the moment its load starts, so
 * BaseCallReceiver starts no second load; AfterCallDialogActivity places, pauses and destroys it.
 */
public class AfterCallAds {

    public static AdView adView;

    public static void loadAfterCallDialogAd(AdListener listener) {
        // Each call replaces adView with a new view built on the application context, so it holds
        // no activity.
        adView = new AdView(App.getContext());
        adView.setAdUnitId(App.getContext().getString(R.string.after_call_ad_unit_id));
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
