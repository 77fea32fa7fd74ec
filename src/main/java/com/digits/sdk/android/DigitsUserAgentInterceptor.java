package com.digits.sdk.android;

import e.ab;
import e.t;

import java.io.IOException;

class DigitsUserAgentInterceptor implements t {
    static final String USER_AGENT_KEY = "user-agent";
    private final DigitsUserAgent userAgent;

    public DigitsUserAgentInterceptor(DigitsUserAgent userAgent) {
        // toString() is called on every request, so later changes to userAgent's state reach later
        // requests.
        this.userAgent = userAgent;
    }

    @Override
    public ab intercept(t.a_2 chain) throws IOException {
        return chain.a(chain.a().e().a(USER_AGENT_KEY, userAgent.toString()).a());
    }
}
