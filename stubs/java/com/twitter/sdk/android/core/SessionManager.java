// Stand-in for twitter-core's com.twitter.sdk.android.core.SessionManager (not served by any
// registry): the store of the signed-in session.
package com.twitter.sdk.android.core;

/**
 * Only getActiveSession is declared here; twitter-core's SessionManager also sets and clears
 * sessions.
 */
public interface SessionManager<T> {
    /** The signed-in session, or null when nobody is signed in. */
    T getActiveSession();
}
