package com.dravivio.core.lifecycle;

/**
 * Lifecycle calls a screen forwards to its presenter (see core.base.BaseActivity.addObserver).
 */
public interface Lifecycle {

    /**
     * Each method runs from the screen callback of the same name.
     */
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
