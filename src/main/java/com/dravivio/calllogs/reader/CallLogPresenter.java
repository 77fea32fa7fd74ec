/*
 * Declares what a call log screen asks of its presenter: showing all, incoming, outgoing or missed
 * calls, requesting permissions, and handling a tapped item.
 */
package com.dravivio.calllogs.reader;

import com.dravivio.calllogs.model.CallLogItem;
import com.dravivio.core.lifecycle.Lifecycle;

public interface CallLogPresenter extends Lifecycle {
    void showOutgoingCalls();

    void requestOverlayPermission();

    void requestPermission();

    boolean hasPermission();

    void showAllCalls();

    void handleItemClick(CallLogItem item);

    void showIncomingCalls();

    void showMissedCalls();
}
