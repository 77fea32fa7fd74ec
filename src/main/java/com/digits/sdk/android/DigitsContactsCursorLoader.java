package com.digits.sdk.android;

import android.annotation.SuppressLint;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.digits.sdk.android.models.DigitsUser;
import com.digits.sdk.android.models.Invite;

import java.util.ArrayList;
import java.util.List;

/**
 * Performs the query in the background, so that the main thread won't be blocked. The contacts
 * are split into those that are in-app users and those that are not.
 */
public class DigitsContactsCursorLoader extends AsyncTaskLoader<DigitsContactsCursor> {

    /**
     * Suppresses the inlined-API lint check for the constants listed here.
     */
    @SuppressLint("InlinedApi")
    static final String[] PROJECTION = {
            Phone._ID,
            Phone.CONTACT_ID,
            DigitsContactsCursor.NAME_FIELD,
            DigitsContactsCursor.PHONE_NUMBER_FIELD,
            Phone.PHOTO_THUMBNAIL_URI,
    };
    /**
     * There must be a display name and a phone number, the contact must be in a visible group,
     * and contacts from WhatsApp accounts are left out.
     */
    static final String SELECTION = DigitsContactsCursor.NAME_FIELD + "<>'' AND "
            + "in_visible_group=1 AND "                   // Add group constraint
            + DigitsContactsCursor.PHONE_NUMBER_FIELD + "<>'' AND " // Add phone constraint
            + "(account_type is null OR account_type <> 'com.whatsapp')";   // Account type constraint
    /**
     * Registered on both the in-app and the out-of-app cursor, so a change to either one forces a
     * reload.
     */
    final ForceLoadContentObserver mObserver;

    Uri mUri;
    String[] mProjection;
    String mSelection;
    String[] mSelectionArgs;
    String mSortOrder;

    DigitsContactsCursor mCursor;
    /**
     * Guarded by this; it is non-null only while loadInBackground runs on API 16 and up.
     */
    CancellationSignal mCancellationSignal;
    List<DigitsUser> mInappUsers;
    List<Invite> mInvites;

    /**
     * Creates a fully-specified loader.  See
     * {@link ContentResolver#query(Uri, String[], String, String[], String)
     * ContentResolver.query()} for documentation on the meaning of the
     * parameters.
     *
     * @param context   The parent {@link Context} that will be used to acquire the {@link ContentResolver}
     * @param uri       The URI of the content provider to query.
     * @param projection List of columns to return.
     * @param selection SQL WHERE clause.
     * @param selectionArgs Arguments for the WHERE clause.
     * @param sortOrder SQL ORDER BY clause.
     * @param digitsUsers The users that are already in the app.
     */
    public DigitsContactsCursorLoader(Context context, Uri uri, String[] projection,
                                      String selection, String[] selectionArgs, String sortOrder, List<DigitsUser> digitsUsers) {
        super(context);
        mObserver = new ForceLoadContentObserver();
        this.mUri = uri;
        this.mProjection = projection;
        this.mSelection = selection;
        this.mSelectionArgs = selectionArgs;
        this.mSortOrder = sortOrder;
        this.mInappUsers = digitsUsers;
    }

    /**
     * Creates a loader for the phone contacts with the default projection, selection and sort
     * order and no in-app users.
     *
     * @param context The parent {@link Context} that will be used to acquire the {@link ContentResolver}
     */
    public DigitsContactsCursorLoader(Context context) {
        // The selection args must be a non-null array, because concat reads its length. Null users
        // means no in-app placeholders and no in-app phone numbers.
        this(context, Phone.CONTENT_URI, PROJECTION, SELECTION, new String[0],
                DigitsContactsCursor.NAME_FIELD, null);
    }

    /**
     * Both arrays must be non-null. The order is kept, so the WHERE clause's own args come before
     * the phone numbers, matching the order of the ? marks. For example, ["a"] plus ["+1","+2"]
     * gives ["a","+1","+2"].
     */
    private String[] concat(String[] first, String[] second) {
        int firstLen = first.length;
        int secondLen = second.length;
        String[] result = new String[firstLen + secondLen];
        System.arraycopy(first, 0, result, 0, firstLen);
        System.arraycopy(second, 0, result, firstLen, secondLen);
        return result;
    }

    /**
     * Returns the normalized phone numbers of the in-app users.
     *
     * @return the phone numbers, empty if there are no in-app users
     */
    private String[] getPhoneNumbersForDigitsUsers() {
        String[] answer;
        if (mInappUsers == null) {
            answer = new String[0];
        } else {
            List<String> selectionList = new ArrayList<String>();
            for (DigitsUser user : mInappUsers) {
                // One entry per user, in list order, with duplicates kept, so the count always
                // equals mInappUsers.size() and matches makePlaceholders(usersCount).
                selectionList.add(user.normalizedPhoneNumber);
            }

            answer = selectionList.toArray(new String[0]);
        }

        return answer;
    }

    /**
     * Returns len comma-separated ? marks, or "" when len is below 1. For len 3 this is "?,?,?",
     * which is 5 chars, or len * 2 - 1, the exact builder capacity.
     */
    private String makePlaceholders(int len) {
        String placeholder;
        if (len < 1) {
            placeholder = "";
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            placeholder = sb.toString();
        }

        return placeholder;
    }

    /**
     * Cancels the content resolver queries of the load in progress, if any.
     */
    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        // CancellationSignal exists only from API 16. The lock pairs with loadInBackground, which
        // creates and clears the signal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            synchronized (this) {
                if (mCancellationSignal != null) {
                    mCancellationSignal.cancel();
                }
            }
        }
    }

    /**
     * Called when there is new data to deliver to the client.  Override of {@link
     * Loader#deliverResult} that closes the previous cursor once it is replaced.
     *
     * @param cursor the {@link DigitsContactsCursor} that will contain the contacts data
     */
    @Override
    public void deliverResult(DigitsContactsCursor cursor) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The old cursor is kept open until the new one has been delivered, so the client never
        // holds a closed cursor.
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // onStartLoading redelivers mCursor itself; the identity check stops that cursor from
        // being closed.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    public List<DigitsUser> getInappUsers() {
        return mInappUsers;
    }

    public List<Invite> getInvites() {
        return mInvites;
    }

    public String[] getProjection() {
        return mProjection;
    }

    public String getSelection() {
        return mSelection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * This is where the in-app and out-app cursors are actually created.
     *
     * @return The content {@link DigitsContactsCursor} for the phone URI using the mSelection and
     * mSelectionArgs
     * strings.
     * @see android.content.CursorLoader#loadInBackground()
     */
    @Override
    public DigitsContactsCursor loadInBackground() {
        // Checking for cancellation and creating the signal under one lock means a cancel either
        // happens first and throws here, or finds the signal and cancels the queries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            synchronized (this) {
                if (isLoadInBackgroundCanceled()) {
                    throw new OperationCanceledException();
                }
                mCancellationSignal = new CancellationSignal();
            }
        }

        // Sets the number of placeholders. It must equal the number of phone numbers that
        // getPhoneNumbersForDigitsUsers appends.
        int usersCount = 0;
        if (mInappUsers != null) {
            usersCount = mInappUsers.size();
        }

        String newInAppSelection =
                mSelection + " AND " + DigitsContactsCursor.PHONE_NUMBER_FIELD +
                        " IN ( " + makePlaceholders(usersCount) + " )";
        // Uses the same placeholders as the in-app query, so both queries share
        // newInAppSelectionArgs.
        String newOutAppSelection =
                mSelection + " AND " + DigitsContactsCursor.PHONE_NUMBER_FIELD +
                        " NOT IN ( " + makePlaceholders(usersCount) + " )";

        String[] newInAppSelectionArgs = concat(mSelectionArgs, getPhoneNumbersForDigitsUsers());

        try {
            Cursor inAppCursor = null;
            Cursor outAppCursor = null;

            ContentResolver resolver = getContext().getContentResolver();

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    inAppCursor = resolver
                            .query(mUri, mProjection, newInAppSelection, newInAppSelectionArgs,
                                    mSortOrder, mCancellationSignal);
                    outAppCursor = resolver
                            .query(mUri, mProjection, newOutAppSelection, newInAppSelectionArgs,
                                    mSortOrder, mCancellationSignal);
                } else {
                    inAppCursor = resolver
                            .query(mUri, mProjection, newInAppSelection, newInAppSelectionArgs,
                                    mSortOrder);
                    outAppCursor = resolver
                            .query(mUri, mProjection, newOutAppSelection, newInAppSelectionArgs,
                                    mSortOrder);
                }

                // getCount() makes each cursor run its query now, on the background thread,
                // rather than on first use by the UI.
                // Register our content observer
                if (inAppCursor != null) {
                    inAppCursor.registerContentObserver(mObserver);
                    inAppCursor.getCount();
                }
                if (outAppCursor != null) {
                    outAppCursor.registerContentObserver(mObserver);
                    outAppCursor.getCount();
                }
            } catch (RuntimeException ex) {
                // Both cursors are closed before rethrowing, so a failure in either one leaks
                // neither.
                if (inAppCursor != null) {
                    inAppCursor.close();
                }
                if (outAppCursor != null) {
                    outAppCursor.close();
                }
                throw ex;
            }

            return new DigitsContactsCursor(inAppCursor, outAppCursor, mInappUsers, mInvites,
                    mProjection);
        } finally {
            // Clearing the signal in finally means a later cancel can never reach the signal of a
            // finished load.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                synchronized (this) {
                    mCancellationSignal = null;
                }
            }
        }
    }

    /**
     * Called if the task was canceled before it was completed.  Gives the class a chance to clean
     * up
     * post-cancellation and to properly dispose of the result.
     *
     * @param cursor The resulting cursor from the canceled load.
     */
    @Override
    public void onCanceled(DigitsContactsCursor cursor) {
        // The client never receives this result, so it is closed here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        // After a reset, mCursor is null and isReset() is true, so deliverResult closes any late
        // result.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    /**
     * Starts an asynchronous load of the contacts list data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     * <p/>
     * Must be called from the UI thread.
     */
    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // Reloads when the content changed while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Like the other setters, this only affects the next load and does not start one.
     */
    public void setInAppUsers(List<DigitsUser> mInAppUsers) {
        this.mInappUsers = mInAppUsers;
    }

    public void setInvites(List<Invite> mInvites) {
        this.mInvites = mInvites;
    }

    public void setProjection(String[] mProjection) {
        this.mProjection = mProjection;
    }

    public void setSelection(String mSelection) {
        this.mSelection = mSelection;
    }

    public void setSelectionArgs(String[] mSelectionArgs) {
        this.mSelectionArgs = mSelectionArgs;
    }

    public void setSortOrder(String mSortOrder) {
        this.mSortOrder = mSortOrder;
    }

    public void setUri(Uri mUri) {
        this.mUri = mUri;
    }
}
