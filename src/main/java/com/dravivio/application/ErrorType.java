package com.dravivio.application;

/**
 * Kinds of failure DialogUtils turns into an error message.
 */
public enum ErrorType {
    USER_NOT_EXISTS,
    NO_INTERNET,
    TRY_AGAIN
}
