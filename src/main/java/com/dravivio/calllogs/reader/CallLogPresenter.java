package com.dravivio.calllogs.reader;

import com.dravivio.calllogs.model.CallLogItem;
import com.dravivio.core.lifecycle.Lifecycle;

/**
 * Drives the call log screen; the adapter forwards row clicks to handleItemClick.
 */
public interface CallLogPresenter extends Lifecycle {
    void start();

    void reload();

    void requestPermission();

    boolean hasPermission();

    void showEmptyState();

    void handleItemClick(CallLogItem item);

    void clearCallLogs();

    void stop();
}
