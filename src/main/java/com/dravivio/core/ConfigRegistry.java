/*
 * Maps each activity class to the Configurator that wires its presenter and view. Only
 * RegistrationActivity is registered, with its RegistrationInjector, in the static block.
 */
package com.dravivio.core;

import android.app.Activity;

import com.dravivio.register.ui.RegistrationActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Wires a screen's presenter and view: apply(activity) runs the Configurator registered for the
 * activity's class.
 */
public class ConfigRegistry {

    public interface Configurator<T> {
        void configure(T activity);
    }

    private static final Map<Class<?>, Configurator<?>> CONFIGURATORS = new HashMap<>();

    static {
        CONFIGURATORS.put(RegistrationActivity.class, new RegistrationActivity.RegistrationInjector());
    }

    @SuppressWarnings("unchecked")
    public static <A extends Activity> void apply(A activity) {
        // The lookup uses the exact runtime class, so a subclass of a registered activity finds no
        // entry and fails below.
        Configurator<A> configurator = (Configurator<A>) CONFIGURATORS.get(activity.getClass());
        if (configurator == null) {
            throw new IllegalStateException("no configurator for " + activity.getClass().getName());
        }
        configurator.configure(activity);
    }
}
