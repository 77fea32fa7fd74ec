/*
 * Keeps a list of Lifecycle observers and relays onStart, onResume, onPause, onStop and onDestroy
 * to each one, in the order they were added. Observers get start and resume after the framework
 * call, and pause, stop and destroy before it.
 */
package com.dravivio.core.base;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivio.core.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the MVP screens: forwards the activity's lifecycle calls to the observers added to it.
 */
public class BaseActivity extends AppCompatActivity {

    private final List<Lifecycle> observers = new ArrayList<>();

    public void addObserver(Lifecycle observer) {
        // Null is ignored, and so is an observer already in the list (by equals), so each observer
        // gets each call once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Iterates over a copy, so an observer may add another observer during the callback
        // without a ConcurrentModificationException.
        for (Lifecycle observer : new ArrayList<>(observers)) {
            observer.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Lifecycle observer : new ArrayList<>(observers)) {
            observer.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (Lifecycle observer : new ArrayList<>(observers)) {
            observer.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (Lifecycle observer : new ArrayList<>(observers)) {
            observer.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (Lifecycle observer : new ArrayList<>(observers)) {
            observer.onDestroy();
        }
        observers.clear();
        super.onDestroy();
    }
}
