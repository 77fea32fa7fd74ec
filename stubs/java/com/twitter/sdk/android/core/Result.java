// Stand-in for twitter-core's com.twitter.sdk.android.core.Result (not served by any registry):
// the data of a successful API call.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
