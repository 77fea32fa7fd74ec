/*
 * Wraps a single ProgressDialog styled with MyAlertDialogStyle and given its title and message at
 * construction. Callers then call showDialog and later dismissDialog on the same instance.
 */
package com.dravivio.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.dravivio.R;

public class ProgressDialogHelper {

    private final Context context;
    private ProgressDialog progressDialog = null;
    private Resources resources;

    /** A dialog needs a window, so the context to show it in is an activity. */
    public ProgressDialogHelper(final Context context, final String title, final String message) {
        this.context = context;
        this.resources = context.getResources();

        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.context,R.style.MyAlertDialogStyle);
        }

        this.progressDialog.setTitle(title);
        this.progressDialog.setMessage(message);

    }

    public void showDialog() {
        this.progressDialog.show();
    }

    /**
     * Only a dialog that is showing is dismissed, and any exception is logged instead of rethrown.
     */
    public void dismissDialog() {
        try {
            if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (final Exception e) {
            Log.e("ProgressDialogHelper", e.getMessage(), e);
        }
    }
}
