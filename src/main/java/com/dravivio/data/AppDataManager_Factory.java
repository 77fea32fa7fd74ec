/*
 * Builds AppDataManager objects for Dagger from four Provider-supplied dependencies: a Context, a
 * database helper, a preferences helper and an API helper. create only wraps the providers in a
 * factory. get pulls one value from each provider, in constructor order, and passes them to
 * newInstance, which calls the constructor directly. Nothing is cached here, so each get call
 * yields a new AppDataManager.
 */
package com.dravivio.data;

import android.content.Context;

import com.dravivio.data.local.db.DbHelper;
import com.dravivio.data.local.pref.PreferencesHelper;
import com.dravivio.data.remote.ApiHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppDataManager_Factory implements Factory<AppDataManager> {
  public final Provider<Context> mContextProvider;

  public final Provider<DbHelper> mDbHelperProvider;

  public final Provider<PreferencesHelper> mPreferencesHelperProvider;

  public final Provider<ApiHelper> mApiHelperProvider;

  public AppDataManager_Factory(
      Provider<Context> mContextProvider,
      Provider<DbHelper> mDbHelperProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<ApiHelper> mApiHelperProvider) {
    this.mContextProvider = mContextProvider;
    this.mDbHelperProvider = mDbHelperProvider;
    this.mPreferencesHelperProvider = mPreferencesHelperProvider;
    this.mApiHelperProvider = mApiHelperProvider;
  }

  public static AppDataManager_Factory create(
      Provider<Context> mContextProvider,
      Provider<DbHelper> mDbHelperProvider,
      Provider<PreferencesHelper> mPreferencesHelperProvider,
      Provider<ApiHelper> mApiHelperProvider) {
    return new AppDataManager_Factory(mContextProvider, mDbHelperProvider, mPreferencesHelperProvider, mApiHelperProvider);
  }

  public static AppDataManager newInstance(Context mContext, DbHelper mDbHelper, PreferencesHelper mPreferencesHelper, ApiHelper mApiHelper) {
    return new AppDataManager(mContext, mDbHelper, mPreferencesHelper, mApiHelper);
  }

  @Override
  public AppDataManager get() {
    // The providers are queried on every call, so each dependency is as fresh or as shared as its
    // own provider makes it.
    return newInstance(mContextProvider.get(), mDbHelperProvider.get(), mPreferencesHelperProvider.get(), mApiHelperProvider.get());
  }
}
