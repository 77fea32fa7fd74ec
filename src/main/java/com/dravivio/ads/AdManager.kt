/*
 * Loads a banner for the after-call screen into a given container and attaches it only when the
 * load succeeds.
 */
package com.dravivio.ads

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.dravivio.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

object AdManager {
    /** Loads the after-call ad into the container; the container is shown only once an ad fills. */
    fun loadNativeAd(context: Activity, container: FrameLayout) {
        val adView = AdView(context)
        adView.setAdUnitId(context.getString(R.string.after_call_native_ad_unit_id))
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // Clears whatever the container held, so a repeated load shows one ad and not
                // several.
                container.removeAllViews()
                container.addView(adView)
                container.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // On failure the container is hidden; until either callback runs it keeps its
                // earlier visibility.
                container.visibility = View.GONE
            }
        })
        adView.loadAd(AdRequest.Builder().build())
    }
}
