/*
 * Welcome-screen view contract that adds nothing to ErrorCallback.
 */
package com.dravivio.register.view;

import com.dravivio.core.callback.ErrorCallback;

public interface WelcomeView extends ErrorCallback {

}
