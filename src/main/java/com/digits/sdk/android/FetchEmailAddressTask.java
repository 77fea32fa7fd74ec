package com.digits.sdk.android;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Email;

import java.lang.ref.WeakReference;

/**
 * Looks up a contact's first email address off the main thread. The result is "" when there is
 * none or the Context is gone.
 */
class FetchEmailAddressTask extends AsyncTask<String, Integer, String> {

    public interface FetchEmailAddressTaskCallback {
        void success(String email);
    }

    /**
     * A weak reference, so a pending task does not keep the Context alive. The callback is held
     * strongly: often nothing else holds it until the lookup ends.
     */
    final WeakReference<Context> context;
    final FetchEmailAddressTaskCallback callback;

    public FetchEmailAddressTask(Context context,
                                 FetchEmailAddressTaskCallback callback) {
        this.context = new WeakReference<Context>(context);
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // The contact id must be the first argument; with no arguments this throws
        // ArrayIndexOutOfBoundsException.
        String contactId = params[0];
        String email = "";
        Cursor emailCur = null;

        if (context.get() != null) {
            emailCur = context.get().getContentResolver().query(
                    Email.CONTENT_URI, new String[] { Email.DATA }, Email.CONTACT_ID + " = ?",
                    new String[] { contactId }, null);
        }

        if (emailCur != null) {
            // Only the first row is used when a contact has several addresses.
            if (emailCur.moveToFirst()) {
                email = emailCur.getString(0);
            }
            emailCur.close();
        }

        return email;
    }

    /**
     * Passes the fetched email address to the callback.
     * @param email The invite email
     */
    @Override
    protected void onPostExecute(final String email) {
        if (callback != null) {
            callback.success(email);
        }
    }
}
