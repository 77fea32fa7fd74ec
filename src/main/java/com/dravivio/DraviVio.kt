/*
 * Acts as the app's process-wide entry point: builds the Dagger graph, injects itself, then starts
 * analytics, ads and the caller-id library. It passes a stored user's id and password to that
 * library when one exists. It also supplies WorkManager's configuration from the same component,
 * so that component must be built in onCreate before WorkManager asks for it. The companion keeps
 * shared static state for callers anywhere in the app: the interstitial ad instance, the analytics
 * handle and a detected country.
 */
package com.dravivio

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import com.dravivio.dagger.component.AppComponent
import com.dravivio.dagger.component.DaggerAppComponent
import com.dravivio.data.model.others.User
import com.eccyan.optional.Optional
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.renbero.library.CallerIdLibraryApp
import com.renbero.library.utils.RemoteConfigFetcher
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

open class DraviVio : MultiDexApplication(), Configuration.Provider, HasAndroidInjector {
    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    lateinit var appComponent: AppComponent

    @Inject
    lateinit var user: Optional<User>

    override fun androidInjector(): AndroidInjector<Any> {
        return androidInjector
    }


    override fun onCreate() {
        super.onCreate()
        // Must run first, because it assigns appComponent and fills the injected fields
        // (androidInjector, user) that later steps read.
        initDagger(this)
        MultiDex.install(this)

        // Kept in the companion so any code can reach the analytics instance without a Context.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        MobileAds.initialize(this, getString(R.string.app_id))
        MobileAds.setAppMuted(true)
        q.a.a.a.a.a(this)

        // initialize singleton
        CallerIdLibraryApp.init(this);

        f.h.b.a.a.a(this)

        // Hands CallerIdLibraryApp the api model from RemoteConfigFetcher; it comes after
        // CallerIdLibraryApp.init in this sequence.
        updateRemoteConfigFetched()

        // add user ID to SDK
        if (this::user.isInitialized) {
            if (user.isPresent) {
                val id = user.get().id
                val pwd = user.get().password
                CallerIdLibraryApp.setCredentials(id, pwd)
            }
        }

        val builder = f.f.a.b.c()
        builder.a(true)
        builder.a(this, "YOUR_API_KEY")
    }

    fun initDagger(app: DraviVio) {
        appComponent = DaggerAppComponent.builder()
                .application(this)
                .build()
        appComponent.inject(this)
    }


    /**
     * Reads appComponent, a lateinit set in onCreate, so a call before initDagger has run would
     * throw.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
                .setWorkerFactory(appComponent.workerFactory())
                .build()
    }

    companion object {

        /**
         * Created lazily by showInterstitialAds and then reused on every later call.
         */
        var mInterstitialAd: InterstitialAd? = null;

        var firebaseAnalytics: FirebaseAnalytics? = null;

        var detectedCountry: String? = null

        /**
         * Shows the cached ad only if it has already loaded; otherwise creates it once with the
         * unit id from resources and starts a load. A load started here is shown on a later call,
         * not this one: the first call creates and loads, and a second call after loading finishes
         * shows it.
         */
        fun showInterstitialAds(context: Context) {
            if (mInterstitialAd != null) {
                if (mInterstitialAd!!.isLoaded()) {
                    mInterstitialAd!!.show();
                    return;
                }
            }

            if (mInterstitialAd == null) {
                // Create the InterstitialAd and set the adUnitId.
                mInterstitialAd = InterstitialAd(context);

                mInterstitialAd!!.adUnitId = context.getString(R.string.interstitial_ad_unit_id)
            }

            mInterstitialAd!!.loadAd(AdRequest.Builder().build());

            mInterstitialAd!!.adListener = object : AdListener() {

                override fun onAdClosed() {
                }

            }
        }

        @JvmStatic
        fun updateRemoteConfigFetched() {
            // get the api model
            CallerIdLibraryApp.setApiModel(RemoteConfigFetcher().api);
        }
    }

}
