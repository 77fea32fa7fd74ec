package com.dravivio.blockedlist.view;

import com.dravivio.blockedlist.model.BlockedItem;

import java.util.List;

/**
 * The blocked-list screen as its presenter sees it.
 */
public interface BlockedListView {

    /** No entries to show; the error's message says why. */
    void showError(boolean result, Throwable error);

    /**
     * Replaces everything the screen shows with these entries.
     */
    void showItems(List<BlockedItem> items);

    /** Shows an entry just added. */
    void addItem(BlockedItem item);
}
