package com.dravivio.ui.base;

import androidx.lifecycle.ViewModel;

import com.dravivio.data.DataManager;

import java.lang.ref.WeakReference;

/**
 * Base of the Kotlin screens' view models. Java on purpose: the screens set the navigator both as
 * the property {@code navigator = this} and as {@code setNavigator(this)}. The navigator is held
 * weakly, since the view model outlives the activity it calls back.
 */
public abstract class BaseViewModel<N> extends ViewModel {

    private final DataManager mDataManager;

    /**
     * This stays null until setNavigator is called.
     */
    private WeakReference<N> mNavigator;

    public BaseViewModel(DataManager dataManager) {
        this.mDataManager = dataManager;
    }

    public N getNavigator() {
        // Returns null both before setNavigator and after the navigator has been collected, so
        // callers must check for null.
        return mNavigator == null ? null : mNavigator.get();
    }

    public void setNavigator(N navigator) {
        // Each call replaces the previous reference.
        this.mNavigator = new WeakReference<>(navigator);
    }

    public DataManager getDataManager() {
        return mDataManager;
    }
}
