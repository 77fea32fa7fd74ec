package com.renbero.library.rest.services;

/** The library's IP address service, on ApiModel's {@code base} URL. */
public interface IpAddressService {
}
