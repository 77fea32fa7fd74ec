package com.dravivio.core.callback;

import androidx.annotation.Nullable;

/**
 * Reports the outcome of an operation, with the error when it failed.
 */
public interface ErrorCallback {

    void onResult(boolean result, @Nullable Throwable error);
}
