package com.dravivio.rest.exception;

import java.io.IOException;

/**
 * Thrown by the REST client when the device has no network connection.
 */
public class NoInternetException extends IOException {

    /**
     * Subclassing IOException lets an OkHttp interceptor throw it, and callers can tell it apart
     * by type.
     */
    public NoInternetException() {
        super("No internet connection");
    }
}
