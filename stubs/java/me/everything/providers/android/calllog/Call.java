// Stand-in for me.everything:providers-android (calllog.Call): one CallLog.Calls row.
package me.everything.providers.android.calllog;

/**
 * Only callDate and duration are kept here; the library's Call carries more of the row's columns.
 */
public class Call {
    /** CallLog.Calls.DATE, in milliseconds. */
    public long callDate;
    /** CallLog.Calls.DURATION, in seconds. */
    public long duration;
}
