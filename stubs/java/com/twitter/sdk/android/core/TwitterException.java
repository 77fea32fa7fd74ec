// Stand-in for twitter-core's com.twitter.sdk.android.core.TwitterException (not served by any
// registry): the failure handed to a Callback.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
