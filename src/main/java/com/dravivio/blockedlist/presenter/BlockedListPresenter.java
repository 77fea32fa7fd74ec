/*
 * Declares the blocked-list screen's presenter actions on top of the Lifecycle callbacks.
 */
package com.dravivio.blockedlist.presenter;

import com.dravivio.blockedlist.model.BlockedItem;
import com.dravivio.core.lifecycle.Lifecycle;

public interface BlockedListPresenter extends Lifecycle {

    void loadItems();

    void onItemSelected(BlockedItem item);

    void showAddDialog();

    void pickContact();

}
