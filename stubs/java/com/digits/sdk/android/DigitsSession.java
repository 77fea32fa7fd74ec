// Stand-in for the sign-in SDK's com.digits.sdk.android.DigitsSession (no registry serves the
// SDK): the signed-in user. The sign-in stand-in never signs anybody in, so none is ever made.
package com.digits.sdk.android;

public class DigitsSession {
    private final long id;

    DigitsSession(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
