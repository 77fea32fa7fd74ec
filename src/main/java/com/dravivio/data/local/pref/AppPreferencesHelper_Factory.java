/*
 * Builds AppPreferencesHelper objects from a Context, a String and a Gson, each taken from its own
 * Provider. create only stores the three providers. get resolves them in constructor order and
 * forwards them to newInstance, which calls the constructor. The String provider's value becomes
 * prefFileName. Nothing is cached, so each get returns a new helper.
 */
package com.dravivio.data.local.pref;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppPreferencesHelper_Factory implements Factory<AppPreferencesHelper> {
  public final Provider<Context> contextProvider;

  public final Provider<String> prefFileNameProvider;

  public final Provider<Gson> mGsonProvider;

  public AppPreferencesHelper_Factory(
      Provider<Context> contextProvider,
      Provider<String> prefFileNameProvider,
      Provider<Gson> mGsonProvider) {
    this.contextProvider = contextProvider;
    this.prefFileNameProvider = prefFileNameProvider;
    this.mGsonProvider = mGsonProvider;
  }

  public static AppPreferencesHelper_Factory create(
      Provider<Context> contextProvider,
      Provider<String> prefFileNameProvider,
      Provider<Gson> mGsonProvider) {
    return new AppPreferencesHelper_Factory(contextProvider, prefFileNameProvider, mGsonProvider);
  }

  public static AppPreferencesHelper newInstance(Context context, String prefFileName, Gson mGson) {
    return new AppPreferencesHelper(context, prefFileName, mGson);
  }

  @Override
  public AppPreferencesHelper get() {
    return newInstance(contextProvider.get(), prefFileNameProvider.get(), mGsonProvider.get());
  }
}
