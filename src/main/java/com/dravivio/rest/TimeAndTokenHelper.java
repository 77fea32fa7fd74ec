package com.dravivio.rest;

import com.google.gson.annotations.SerializedName;

import retrofit2.http.GET;
import rx.Observable;
import rx.functions.Func1;

/**
 * Fetches a fresh token from the server's time endpoint; each request to the server is sent with
 * one.
 */
public class TimeAndTokenHelper {

    interface TimeApi {
        @GET("time")
        Observable<TimeToken> getTime();
    }

    static class TimeToken {
        @SerializedName("token")
        String token;
    }

    public static Observable<String> getTokenObservable() {
        // Retrofit's Observable is cold: every subscription sends a new request and yields its own
        // token.
        return RestClient.create(TimeApi.class, false).getTime().map(new Func1<TimeToken, String>() {
            @Override
            public String call(TimeToken timeToken) {
                // A body without "token" maps to null, which RxJava 1 passes on.
                return timeToken.token;
            }
        });
    }
}
