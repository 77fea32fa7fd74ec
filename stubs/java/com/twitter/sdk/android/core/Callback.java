// Stand-in for twitter-core's com.twitter.sdk.android.core.Callback (not served by any registry):
// the result callback of the sign-in SDK's API calls.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
