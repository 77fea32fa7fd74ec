package com.dravivio.core;

import androidx.annotation.NonNull;

/**
 * Creates a screen's presenter once, for its view, and keeps it so the screen can register the
 * same instance as its lifecycle observer.
 */
public class PresenterHolder<V, P> {

    public interface PresenterFactory<V, P> {
        @NonNull
        P create(@NonNull V view);
    }

    private final PresenterFactory<V, P> factory;
    private P presenter;

    public PresenterHolder(PresenterFactory<V, P> factory) {
        this.factory = factory;
    }

    /**
     * Each call builds a new presenter and replaces the kept one. getPresenter() returns null
     * before the first call.
     */
    public P createPresenter(V view) {
        presenter = factory.create(view);
        return presenter;
    }

    public P getPresenter() {
        return presenter;
    }
}
