/*
 * Runs the find-friends invite screen. init sets the layout, connects a contact list adapter and a
 * search box to a loader, and fetches invites sent earlier. The shared state is the set of
 * invites. Invites from the server and new invites made through ReloadInviteCallback are added to
 * it. Each loader restart passes a copy of the set, along with the current search text, as the
 * loader's arguments. On back press the set goes back to the caller as the activity result. init
 * must run before any method that uses the session manager, the loader or the views, because it is
 * the only place those fields are assigned.
 */
package com.digits.sdk.android;

import a.a.a.a.a.b.i;
import a.a.a.a.c_2;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.digits.sdk.android.events.FindFriendsScreenImpressionDetails;
import com.digits.sdk.android.internal.Dependencies;
import com.digits.sdk.android.internal.InviteStrategy;
import com.digits.sdk.android.internal.InviteStrategyChooser;
import com.digits.sdk.android.internal.ThemeUtils;
import com.digits.sdk.android.models.Invite;
import com.digits.sdk.android.models.Invites;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class InviteActivityDelegateImpl implements InviteActivityDelegate {
    final Activity activity;
    ContactsClient contactsClient;
    FriendFinderAdapter listAdapter;
    ListView listView;
    EditText searchEditText;
    TextWatcher searchEditTextWatcher;
    /**
     * A HashSet, so an invite equal to one already held, judged by Invite's equals and hashCode,
     * is kept once.
     */
    Set<Invite> invites = new HashSet<>();
    Digits digits;
    SessionManager<DigitsSession> sessionManager;
    LoaderManager.LoaderCallbacks callbacks;
    LoaderManager loaderManager;
    DigitsEventCollector digitsEventCollector;
    InvitesFactory invitesFactory;
    Bundle bundle;

    /**
     * Takes the invites factory from the Dependencies holder and the collector from the Digits
     * instance. The factory is null unless setInvitesFactory was called earlier.
     */
    public InviteActivityDelegateImpl(Activity activity, Bundle inviteBundle) {
        this(activity, inviteBundle,
                Dependencies.singleton.getInvitesFactory(), Digits.getInstance().getDigitsEventCollector());
    }

    /**
     * Only stores its arguments, so nothing touches views or the session until init.
     */
    protected InviteActivityDelegateImpl(Activity activity, Bundle inviteBundle,
                                         InvitesFactory invitesFactory,
                                         DigitsEventCollector digitsEventCollector) {
        this.activity = activity;
        this.digitsEventCollector = digitsEventCollector;
        this.invitesFactory = invitesFactory;
        this.bundle = inviteBundle;
    }

    void addInviteToView(Invite invite) {
        invites.add(invite);
    }

    DigitsSession getActiveSession() {
        return sessionManager.getActiveSession();
    }

    String getApplicationName() {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    @Override
    public void init() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView();
        listView = activity.findViewById(R.id.dgts__invites_list);
        searchEditText = activity.findViewById(R.id.dgts__contacts_filter_edit_text);

        final int accentColor = ThemeUtils.getAccentColor(activity.getResources(),
                activity.getTheme());

        digits = Digits.getInstance();
        // Replaces the collector given to the constructor with the Digits instance's collector.
        // The adapter and the screen impression below then use that one.
        digitsEventCollector = digits.getDigitsEventCollector();
        // The chooser uses the MMS strategy as its default. ReloadInviteCallback holds this
        // delegate only through a weak reference.
        listAdapter = new FriendFinderAdapter(activity, null, accentColor,
                getApplicationName(), new InviteStrategyChooser(this.activity, bundle,
                InviteStrategy.mmsInviteStrategy, invitesFactory),
                new ReloadInviteCallback(this), digitsEventCollector, Digits.isDigitsUser());
        callbacks = new SearchableContactsLoaderCallbacks(activity, listAdapter);
        loaderManager = activity.getLoaderManager();
        // The watcher reads loaderManager and callbacks on each change, so they are assigned
        // first. It is attached to the edit text only in setupSearchEditText.
        searchEditTextWatcher = initSearchEditTextWatcher();

        contactsClient = digits.getContactsClient();
        sessionManager = Digits.getSessionManager();

        // Without a session the screen still runs, but refreshInvites and recordInvite skip their
        // server calls, and new invites carry a null user id.
        if (sessionManager.getActiveSession() == null) {
            c_2.h().d("DigitsInviteFriends", activity.getString(R.string.dgts__invite_no_session_warning));
        }

        setupListView();
        setupSearchEditText();
        recordScreenImpression(Digits.isDigitsUser());
        i.a(activity, searchEditText);
        // The lookup is asynchronous, and its success restarts the loader with the fetched
        // invites. initLoader below starts with an empty Bundle, so the first load has no invites
        // and no search prefix.
        refreshInvites();
        // Uses id 0, the same id restartLoader uses, so each restart replaces this loader's
        // arguments.
        loaderManager.initLoader(0, new Bundle(), callbacks);
    }

    @NonNull
    TextWatcher initSearchEditTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restarts with the field's whole current text, not just the changed range in s.
                restartLoader(loaderManager, callbacks, searchEditText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    @Override
    public void onBackPressed() {
        // Only sets the result with a copy of the invite set, even an empty one; finishing the
        // activity is left to the caller.
        Intent i = new Intent();
        i.putParcelableArrayListExtra(Digits.EXTRA_INVITES, new ArrayList<>(invites));
        activity.setResult(Activity.RESULT_OK,i);
    }

    private class RetrievedInvitesRecordCallback extends Callback<Invites> {
        private final WeakReference<Activity> activity;

        public RetrievedInvitesRecordCallback(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void success(Result<Invites> result) {

            Activity activity = this.activity.get();
            // All four checks must pass. A missing or empty list, or an activity that has been
            // collected, leaves the set and the loader untouched.
            if (result.data != null &&
                    result.data.invites != null &&
                    result.data.invites.size() > 0 &&
                    activity != null) {

                invites.addAll(result.data.invites);
                // Restarts so the loader gets the newly added invites together with the current
                // search text.
                restartLoader();
            }
        }

        @Override
        public void failure(TwitterException exception) {
            c_2.h().a("Failure retriving invitedPhoneNumbers", exception.toString());
        }
    }

    protected class RecordInviteCallback extends Callback<Map<String, Boolean>> {

        @Override
        public void success(Result<Map<String, Boolean>> result) {
        }

        @Override
        public void failure(TwitterException exception) {
            c_2.h().a("Failure recording invite", exception.toString());
        }
    }

    /**
     * Without a session the numbers are not sent. ReloadInviteCallback still adds the invite
     * locally.
     */
    void recordInvite(String[] numbers) {
        if (sessionManager.getActiveSession() != null) {
            contactsClient.recordInvites(numbers, new RecordInviteCallback());
        }
    }

    void recordScreenImpression(boolean isDigitsUser) {
        digitsEventCollector.findFriendsScreenImpression(new FindFriendsScreenImpressionDetails(isDigitsUser));
    }

    void refreshInvites() {
        if (sessionManager.getActiveSession() != null) {
            contactsClient.lookupInvitesSent(new RetrievedInvitesRecordCallback(activity));
        }
    }

    void restartLoader() {
        restartLoader(loaderManager, callbacks, searchEditText.getText().toString());
    }

    /**
     * Builds new arguments for loader 0. For example, typing "an" after one invite gives a bundle
     * with a one-element "invitedPhoneNumbers" list and "search_prefix" set to "an".
     */
    void restartLoader(LoaderManager loaderManager, LoaderManager.LoaderCallbacks callbacks, String searchPrefix) {
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("invitedPhoneNumbers", new ArrayList<>(invites));
        bundle.putString("search_prefix", searchPrefix);
        loaderManager.restartLoader(0, bundle, callbacks);
    }

    void setContentView() {
        activity.setContentView(R.layout.dgts__activity_friend_finder_discovery);
    }

    void setupListView() {
        listView.setAdapter(listAdapter);
    }

    void setupSearchEditText() {
        searchEditText.clearFocus();
        searchEditText.addTextChangedListener(searchEditTextWatcher);
    }

    protected class ReloadInviteCallback implements InviteActionCallback {
        private final WeakReference<InviteActivityDelegateImpl> delegate;

        public ReloadInviteCallback(InviteActivityDelegateImpl delegate) {
            this.delegate = new WeakReference<>(delegate);
        }

        @Override
        public void onInvite(String contactId, String displayName, String phoneNumber) {
            // If the delegate has been collected, the invite is dropped without any call.
            final InviteActivityDelegateImpl delegate = this.delegate.get();
            if (delegate != null) {
                delegate.recordInvite(new String[]{phoneNumber});
                // The user id is the active session's id, or null when there is no session.
                final Long userId;
                if (delegate.getActiveSession() != null) {
                    userId = delegate.getActiveSession().getId();
                } else {
                    userId = null;
                }
                // The invite goes into the set as PENDING before the restart, so the reload
                // includes it.
                delegate.addInviteToView(new Invite(userId, phoneNumber, Invite.Status.PENDING));
                delegate.restartLoader();
            }
        }
    }
}
