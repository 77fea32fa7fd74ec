/*
 * Adds a user-agent header, set to the DigitsUserAgent's toString() value, to every outgoing
 * OkHttp request, replacing any existing one, before passing the request down the chain.
 */
package com.digits.sdk.android;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

class DigitsUserAgentInterceptor implements Interceptor {
    static final String USER_AGENT_KEY = "user-agent";
    private final DigitsUserAgent userAgent;

    public DigitsUserAgentInterceptor(DigitsUserAgent userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header(USER_AGENT_KEY, userAgent.toString()).build());
    }
}
