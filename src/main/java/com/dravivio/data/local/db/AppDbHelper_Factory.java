/*
 * Supplies AppDbHelper instances, which need no dependencies. create returns the single factory
 * held in InstanceHolder, while get builds a new AppDbHelper on each call.
 */
package com.dravivio.data.local.db;

import dagger.internal.Factory;

public final class AppDbHelper_Factory implements Factory<AppDbHelper> {
  public static AppDbHelper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppDbHelper newInstance() {
    return new AppDbHelper();
  }

  @Override
  public AppDbHelper get() {
    return newInstance();
  }

  public static final class InstanceHolder {
    public static final AppDbHelper_Factory INSTANCE = new AppDbHelper_Factory();
  }
}
