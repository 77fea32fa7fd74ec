/*
 * Supplies the app-wide bindings: the Application as Context, one Gson, the preference file name,
 * the preferences helper, the stored user and WorkManager's default WorkerFactory.
 * DaggerAppComponent calls these methods on the AppModule that its Builder creates.
 */
package com.dravivio.dagger.module;

import android.app.Application;
import android.content.Context;

import com.dravivio.data.local.pref.AppPreferencesHelper;
import com.dravivio.data.local.pref.PreferencesHelper;
import com.dravivio.data.model.others.User;
import com.eccyan.optional.Optional;
import com.google.gson.Gson;

import javax.inject.Named;
import javax.inject.Singleton;

import androidx.work.WorkerFactory;
import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    /** The preference file AppPreferencesHelper writes the user to. */
    public static final String PREF_NAME = "dravivio_pref";

    @Provides
    public Context provideContext(Application application) {
        return application;
    }

    @Provides
    @Singleton
    public Gson provideGson() {
        return new Gson();
    }

    @Provides
    @Named("prefFileName")
    public String providePreferenceName() {
        return PREF_NAME;
    }

    @Provides
    @Singleton
    public PreferencesHelper providePreferencesHelper(AppPreferencesHelper appPreferencesHelper) {
        return appPreferencesHelper;
    }

    @Provides
    public Optional<User> provideUser(PreferencesHelper preferencesHelper) {
        // The Optional is empty when no user has been stored yet, so callers test for presence
        // instead of null.
        return Optional.ofNullable(preferencesHelper.getUser());
    }

    /** The app declares no workers, so WorkManager's default factory serves. */
    @Provides
    public WorkerFactory provideWorkerFactory() {
        return WorkerFactory.getDefaultWorkerFactory();
    }
}
