package com.dravivio.rest;

import rx.Observable;

/**
 * The token sent before each request.
 */
public class TimeAndTokenHelper {
    public static Observable<String> getTokenObservable() {
        return Observable.fromCallable(() -> String.valueOf(System.currentTimeMillis() / 1000));
    }
}
