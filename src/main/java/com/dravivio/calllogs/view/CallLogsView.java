package com.dravivio.calllogs.view;

import com.dravivio.calllogs.model.CallLogItem;

import java.util.List;

/**
 * What CallLogPresenterImpl and CallLogAdapter ask of the call-log screen. Lists handed in may be the
 * presenter's own live lists, so implementations copy them.
 */
public interface CallLogsView {
    /**
     * showPermissionPrompt() and showData() are opposites: each hides the layout the other shows.
     */
    void showPermissionPrompt();

    void showData();

    /** Replaces the shown list. */
    void setItems(List<CallLogItem> items);

    /** Appends one item streamed by the full read. */
    void addItem(CallLogItem item);

    /** Appends a batch left over after the full read's subscriber went away. */
    void appendItems(List<CallLogItem> items);

    /** Inserts newer items, newest first, above the shown ones. */
    void prependItems(List<CallLogItem> items);

    /** The date in ms of the newest call read so far, 0 when none. */
    long getLastDate();

    /** Sorts the list newest first, in place; null is allowed. */
    void sortItems(List<CallLogItem> items);
}
