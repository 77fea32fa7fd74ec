package com.renbero.library.rest.services;

/** The library's contact services: Version1 on ApiModel's {@code search} URL, Version2 on its {@code upload} URL. */
public interface ContactService {

    interface Version1 {
    }

    interface Version2 {
    }
}
