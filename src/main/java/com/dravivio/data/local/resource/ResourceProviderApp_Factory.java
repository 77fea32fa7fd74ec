/*
 * Builds ResourceProviderApp objects around a single Context obtained from a Provider. create and
 * the constructor only store that provider. get reads it at call time and passes the Context to
 * newInstance, so each call makes a new ResourceProviderApp with whatever Context the provider
 * returns then.
 */
package com.dravivio.data.local.resource;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResourceProviderApp_Factory implements Factory<ResourceProviderApp> {
  public final Provider<Context> mContextProvider;

  public ResourceProviderApp_Factory(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static ResourceProviderApp_Factory create(Provider<Context> mContextProvider) {
    return new ResourceProviderApp_Factory(mContextProvider);
  }

  public static ResourceProviderApp newInstance(Context mContext) {
    return new ResourceProviderApp(mContext);
  }

  @Override
  public ResourceProviderApp get() {
    return newInstance(mContextProvider.get());
  }
}
