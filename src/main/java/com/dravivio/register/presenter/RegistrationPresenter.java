/*
 * Presenter contract that adds a registration trigger to the lifecycle hooks.
 */
package com.dravivio.register.presenter;

import com.dravivio.core.lifecycle.Lifecycle;

public interface RegistrationPresenter extends Lifecycle {

    void startRegistration();

    interface RegistrationCallback {

    }
}
