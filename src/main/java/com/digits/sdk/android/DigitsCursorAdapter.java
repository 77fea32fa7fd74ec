package com.digits.sdk.android;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * Template for binding a Cursor obtained from {@link DigitsContactsCursorLoader} to one or more
 * views.
 */
public abstract class DigitsCursorAdapter extends CursorAdapter {

    /**
     * @param c The cursor returned from a {@link DigitsContactsCursorLoader}
     * @deprecated Use {@link #DigitsCursorAdapter(Context, DigitsContactsCursor, int)}
     */
    @Deprecated
    public DigitsCursorAdapter(Context context, DigitsContactsCursor c) {
        super(context, c);
        // The typed copy lets getCursor return a DigitsContactsCursor without a cast.
        mCursor = c;
    }

    /**
     * @param c     The cursor returned from a {@link DigitsContactsCursorLoader}
     * @param flags Flags used to determine the behavior of the adapter; may be any combination of
     *              {@link #FLAG_AUTO_REQUERY} and
     *              {@link #FLAG_REGISTER_CONTENT_OBSERVER}.
     */
    public DigitsCursorAdapter(Context context, DigitsContactsCursor c, int flags) {
        super(context, c, flags);
        mCursor = c;
    }

    /**
     * Makes a new view to hold the data pointed to by cursor.
     *
     * @param context Interface to application's global information
     * @param cursor  The cursor from which to get the data. The cursor is already moved to the
     *                correct position.
     * @param parent  The parent to which the new view is attached to
     * @return the newly created view.
     */
    public abstract View newView(Context context, DigitsContactsCursor cursor, ViewGroup parent);

    /**
     * Generic version of bindView; the cursor must be a {@link DigitsContactsCursor}.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Any cursor that is not a DigitsContactsCursor throws ClassCastException here.
        bindView(view, context, (DigitsContactsCursor) cursor);
    }

    /**
     * Bind an existing view to the data pointed to by cursor
     *
     * @param view    Existing view, returned earlier by newView
     * @param context Interface to application's global information
     * @param cursor  The cursor from which to get the data. The cursor is already moved to the
     *                correct position.
     */
    public abstract void bindView(View view, Context context, DigitsContactsCursor cursor);

    /**
     * Change the underlying cursor to a new cursor. If there is an existing cursor it will be
     * closed.
     *
     * @param cursor The new cursor to be used
     */
    public void changeCursor(DigitsContactsCursor cursor) {
        // This overloads CursorAdapter.changeCursor(Cursor) and does not override it. Only calls
        // with a DigitsContactsCursor argument reach here and update mCursor.
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Return the cursor for the data in the list.
     *
     * @return The cursor associated with this adapter.
     */
    @Override
    public DigitsContactsCursor getCursor() {
        // Returns the typed field, which only the DigitsContactsCursor overloads keep up to date.
        return mCursor;
    }

    /**
     * Makes a new drop down view to hold the data pointed to by cursor.
     *
     * @param context  Interface to application's global information
     * @param cursor   The cursor from which to get the data. The cursor is already moved to the
     *                 correct position.
     * @param  viewGroup  The parent to which the new view is attached to
     * @return the newly created view.
     */
    public View newDropDownView(Context context, DigitsContactsCursor cursor, ViewGroup viewGroup) {
        return newView(context, cursor, viewGroup);
    }

    /**
     * Makes a new view to hold the data pointed to by cursor. <br/><br/><b>NOTE: This is
     * the generic version of newView for compatibility only. This cursor adapter does not
     * support
     * any other type of Cursor implementation.</b>
     *
     * @param context  The parent context requesting this view
     * @param cursor   The cursor, already positioned to the correct location
     *                 for this view
     * @param viewGroup  The view group this view will be attached to
     * @return A new, inflated view, ready to be populated with data
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Final, so subclasses implement only the typed newView.
        return newView(context, (DigitsContactsCursor) cursor, viewGroup);
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  The returned old Cursor is <em>not</em>
     * closed.
     */
    public Cursor swapCursor(DigitsContactsCursor newCursor) {
        // Overloads swapCursor(Cursor). A call with a static type of Cursor skips this and leaves
        // mCursor stale.
        mCursor = newCursor;
        return super.swapCursor(newCursor);
    }

    DigitsContactsCursor mCursor;
}
