package com.dravivio.application;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.digits.sdk.android.Digits;
import com.dravivio.DraviVio;

/**
 * The manifest's application. Holds the application context for the Java code, set before anything else runs,
 * and the remote-config switches the call handling reads.
 */
public class App extends DraviVio {
    private static Context context;

    public static RemoteConfigManager.ConfigInfo remoteConfigInfo;

    public static Context getContext() {
        return context;
    }

    /**
     * The context is set here, before onCreate, so getContext already works while super.onCreate
     * and the libraries started below run.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    /**
     * Both libraries start before DraviVio's onCreate runs; keep this order when adding setup.
     */
    @Override
    public void onCreate() {
        ActiveAndroid.initialize(this);
        Digits.start(this);
        super.onCreate();
    }
}
