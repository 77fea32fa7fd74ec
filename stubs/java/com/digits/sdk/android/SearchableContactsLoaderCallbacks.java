// Stand-in for the sign-in SDK's com.digits.sdk.android.SearchableContactsLoaderCallbacks (no
// registry serves the SDK): loads the invite screen's contacts into its list. The loader's
// arguments may carry "search_prefix" (only contacts whose name starts with it) and
// "invitedPhoneNumbers" (the invites known so far, which mark their rows as invited).
package com.digits.sdk.android;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;

import com.digits.sdk.android.models.Invite;

class SearchableContactsLoaderCallbacks implements LoaderManager.LoaderCallbacks<DigitsContactsCursor> {
    private final Context context;
    private final DigitsCursorAdapter adapter;

    SearchableContactsLoaderCallbacks(Context context, DigitsCursorAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public Loader<DigitsContactsCursor> onCreateLoader(int id, Bundle args) {
        DigitsContactsCursorLoader loader = new DigitsContactsCursorLoader(context);
        String prefix = args.getString("search_prefix");
        if (!TextUtils.isEmpty(prefix)) {
            // The loader puts its own arguments before those of the in-app numbers.
            // The typed text matches literally: LIKE's wildcards in it are escaped.
            loader.setSelection(loader.getSelection() + " AND " + DigitsContactsCursor.NAME_FIELD
                    + " LIKE ? ESCAPE '\\'");
            loader.setSelectionArgs(new String[]{prefix.replace("\\", "\\\\")
                    .replace("%", "\\%").replace("_", "\\_") + "%"});
        }
        loader.setInvites(args.<Invite>getParcelableArrayList("invitedPhoneNumbers"));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<DigitsContactsCursor> loader, DigitsContactsCursor cursor) {
        // The loader closes the cursor it replaces, so the old one is swapped out, not closed.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<DigitsContactsCursor> loader) {
        adapter.swapCursor((DigitsContactsCursor) null);
    }
}
