/*
 * Assembles AppApiHelper objects from four REST services: version 1 of the user service, versions
 * 1 and 2 of the contact service, and the IP address service. One Provider is kept per service.
 * get resolves all four at call time, in constructor order, and hands them to newInstance, which
 * calls the constructor. No result is retained, so each get builds a new helper.
 */
package com.dravivio.data.remote;

import com.renbero.library.rest.services.ContactService;
import com.renbero.library.rest.services.IpAddressService;
import com.renbero.library.rest.services.UserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppApiHelper_Factory implements Factory<AppApiHelper> {
  public final Provider<UserService.Version1> userV1Provider;

  public final Provider<ContactService.Version1> contactV1Provider;

  /**
   * ContactService.Version1 and ContactService.Version2 are distinct types, so each needs its own
   * binding. Swapping their positions in the constructor calls would not compile.
   */
  public final Provider<ContactService.Version2> contactV2Provider;

  public final Provider<IpAddressService> ipAddressServiceProvider;

  public AppApiHelper_Factory(
      Provider<UserService.Version1> userV1Provider,
      Provider<ContactService.Version1> contactV1Provider,
      Provider<ContactService.Version2> contactV2Provider,
      Provider<IpAddressService> ipAddressServiceProvider) {
    this.userV1Provider = userV1Provider;
    this.contactV1Provider = contactV1Provider;
    this.contactV2Provider = contactV2Provider;
    this.ipAddressServiceProvider = ipAddressServiceProvider;
  }

  public static AppApiHelper_Factory create(
      Provider<UserService.Version1> userV1Provider,
      Provider<ContactService.Version1> contactV1Provider,
      Provider<ContactService.Version2> contactV2Provider,
      Provider<IpAddressService> ipAddressServiceProvider) {
    return new AppApiHelper_Factory(userV1Provider, contactV1Provider, contactV2Provider, ipAddressServiceProvider);
  }

  public static AppApiHelper newInstance(UserService.Version1 userV1, ContactService.Version1 contactV1, ContactService.Version2 contactV2, IpAddressService ipAddressService) {
    return new AppApiHelper(userV1, contactV1, contactV2, ipAddressService);
  }

  @Override
  public AppApiHelper get() {
    return newInstance(userV1Provider.get(), contactV1Provider.get(), contactV2Provider.get(), ipAddressServiceProvider.get());
  }
}
