package com.dravivio.core.lifecycle;

/**
 * The activity lifecycle calls a presenter follows.
 */
public interface Lifecycle {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
