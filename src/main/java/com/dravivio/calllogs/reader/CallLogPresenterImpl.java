/*
 * Reads the device call log on a background thread with RxJava, turns each row into a CallLogItem
 * with a resolved name, photo and contact flag, and streams the items to the listener on the main
 * thread. Each item is also filed into an all-calls list and, when its type is outgoing, incoming
 * or missed, into that category's list. The tab methods sort copies of those lists and hand them
 * to the listener. A ContentObserver on the call log calls onCallLogChanged, which starts a full
 * read while nothing is loaded, or a read of only newer rows once the full read has finished.
 * onResume starts reading after a permission check, onPause cancels the tracked read, and
 * onDestroy unregisters the observer and ends all tracked reads.
 */
package com.dravivio.calllogs.reader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dravivio.application.App;
import com.dravivio.callerId.model.CallerId;
import com.dravivio.calllogs.model.CallLogItem;
import com.dravivio.calllogs.model.PhoneMetadata;
import com.dravivio.calllogs.ui.CallLogsFragment;
import com.dravivio.calllogs.view.CallLogsView;
import com.dravivio.home.ui.HomeActivity;
import com.dravivio.utils.ContactActions;
import com.dravivio.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CallLogPresenterImpl implements CallLogPresenter {


    /**
     * The hosting fragment, used as the target of the runtime permission request in hasPermission.
     */
    private final CallLogsFragment view;

    /**
     * Receives every result: single items during a full read, whole lists for the tabs, prepended
     * batches after a change, and permission prompts.
     */
    private final CallLogsView listener;

    /**
     * Tracks only the full-read subscription made in onCallLogChanged; the tab sorts and the
     * newer-rows reads are not added here.
     */
    private final CompositeSubscription subscriptions;

    private final CallLogObserver callLogObserver;
    private final HomeActivity activity;
    /**
     * Static, so it is shared by every presenter instance. A read's subscriber sets it to false
     * when subscribing and back to true on completion, error or unsubscribe. onCallLogChanged
     * starts a newer-rows read only while it is true.
     */
    private static volatile boolean isReadCompleted = false;

    // Appended on the read's worker thread while a tab sorts or copies them on others, hence
    // synchronized.
    private List<CallLogItem> missedCalls = Collections.synchronizedList(new LinkedList<CallLogItem>());
    private List<CallLogItem> incomingCalls = Collections.synchronizedList(new LinkedList<CallLogItem>());
    private List<CallLogItem> outgoingCalls = Collections.synchronizedList(new LinkedList<CallLogItem>());
    private List<CallLogItem> allCalls = Collections.synchronizedList(new LinkedList<CallLogItem>());

    /**
     * Rows read after the subscriber unsubscribed; filled on the read's thread and cleared on the
     * UI thread.
     */
    private List<CallLogItem> pendingItems = new ArrayList<>();
    /**
     * Rows from a newer-rows read, gathered on the main thread and prepended as one batch when the
     * read completes.
     */
    private List<CallLogItem> diffItems = new ArrayList<>();

    public CallLogPresenterImpl(CallLogsFragment view, CallLogsView listener) {
        this.view = view;
        // getActivity must already return the HomeActivity at construction, or the cast or the
        // register call below fails.
        this.activity = (HomeActivity) view.getActivity();
        this.listener = listener;
        subscriptions = new CompositeSubscription();
        // A Handler built with no arguments binds to the current thread's Looper, so the
        // constructor must run on a Looper thread, and onChange is delivered there.
        callLogObserver = new CallLogObserver(new Handler());
        // Passing true makes the observer fire for changes to descendant URIs as well as for the
        // calls URI itself.
        activity.getContentResolver().registerContentObserver(Uri.parse("content://call_log/calls"), true, callLogObserver);
    }


    /**
     * Cold observable: each subscription runs the query again on the subscriber's thread. A
     * lastDate of 0 reads the whole log.
     */
    private Observable<CallLogItem> queryCallLogs(final long lastDate) {
        return Observable.create(new Observable.OnSubscribe<CallLogItem>() {
            @Override
            public void call(Subscriber<? super CallLogItem> subscriber) {

                // Without READ_CALL_LOG, the prompt is posted to the UI thread and the stream
                // completes with no items, so the subscriber's onCompleted still runs.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG)
                        != PackageManager.PERMISSION_GRANTED) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.showPermissionPrompt();
                        }
                    });
                    subscriber.onCompleted();
                    return;
                }

                // Only entries newer than lastDate are read when a date is given
                String where = null;
                // For example, lastDate 1000 gives the filter "date > 1000". Below API 18 the
                // filter is skipped, so every row is read even when a date is given.
                if (lastDate > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    where = String.format(Locale.US, "date > %d", lastDate);
                }

                // A null projection returns every column. DEFAULT_SORT_ORDER sorts by date
                // descending, so items are emitted newest first.
                Cursor cursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, where, null,
                        CallLog.Calls.DEFAULT_SORT_ORDER);
                if (cursor != null) try {
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                        long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                        long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                        int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

                        if(number.contains("5550001111") || number.contains("55502222")) {
                            Log.v(TAG, "");
                        }

                        // The DURATION column holds seconds, and formatDuration expects
                        // milliseconds.
                        String dur = formatDuration(duration * 1000);
                        // The formatted number drives the metadata, name and caller-id lookups.
                        // The raw number is stored in the item and used for the contact URI.
                        String displayNumber = PhoneUtils.formatInternational(number);
                        PhoneMetadata metadata = PhoneUtils.getPhoneMetadata(displayNumber);

                        String photoUrl = null;

                        Uri contactUri = com.dravivio.utils.ContactUtils.getContactUri(number);
                        if (contactUri != null && com.dravivio.utils.ContactUtils.hasContactPhoto(contactUri)) {
                            photoUrl = contactUri.toString();
                        }

                        boolean hasContact = false;

                        // The name is resolved in this order: the call log's cached name, a
                        // contact display name, a caller-id name, and finally the formatted
                        // number. hasContact ends up true only when one of the first three
                        // supplies a name.
                        if (name == null) {
                            name = com.dravivio.utils.ContactUtils.getDisplayName(displayNumber);
                            if (name != null) {
                                hasContact = true;
                            } else {
                                // Falls back to the formatted number when no name is known
                                name = displayNumber;
                                CallerId callerId = CallerId.getCallerId(PhoneUtils.parseNumberLong(displayNumber));
                                if (callerId != null) {
                                    hasContact = true;
                                    // A caller-id photo is used only when no contact photo was
                                    // found, and it is kept even when the caller id has no name.
                                    if (TextUtils.isEmpty(photoUrl)) {
                                        photoUrl = callerId.getPhoto();
                                    }

                                    if (callerId.getName() == null) {
                                        hasContact = false;
                                    } else {
                                        name = callerId.getName();
                                    }
                                }
                            }
                        } else {
                            hasContact = true;
                        }

                        CallLogItem item = new CallLogItem(name, number, dur, date, type, photoUrl, hasContact, metadata);

                        // Rows of any other type go only into allCalls.
                        if (type == CallLog.Calls.OUTGOING_TYPE) {
                            outgoingCalls.add(item);
                        } else if (type == CallLog.Calls.INCOMING_TYPE) {
                            incomingCalls.add(item);
                        } else if (type == CallLog.Calls.MISSED_TYPE) {
                            missedCalls.add(item);
                        }

                        // Items join the shared lists before they are emitted, so a tab shown
                        // mid-read sees a partial list that is still growing.
                        allCalls.add(item);
                        // The subscriber is unsubscribed when, for example, onPause clears the
                        // subscriptions. The loop keeps reading, but its rows are parked in
                        // pendingItems.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(item);
                        } else {
                            pendingItems.add(item);
                        }
                    }
                } finally {
                    // Runs even when a row lookup throws mid-loop, so the cursor is never left
                    // open.
                    cursor.close();
                }
                // Items read after the subscriber went away are handed over in one batch
                if (subscriber.isUnsubscribed() && pendingItems.size() > 0) {
                    Log.v(TAG, "Unsubscibed sending list of size :" + pendingItems.size());
                    sortByDate(pendingItems);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a full read's leftover batch reaches the listener. A newer-rows
                            // read's leftovers are cleared without being shown.
                            if (lastDate == 0) {
                                listener.appendItems(pendingItems);
                            }
                            pendingItems.clear();
                        }
                    });
                }

                // Set before onCompleted, so the flag is already true for any code that checks it
                // when completion is delivered.
                isReadCompleted = true;
                subscriber.onCompleted();
                Log.v(TAG, "ReadCallLogs completed successfully");
            }
        });

    }

    /**
     * Takes milliseconds. For example, 3725000 gives seconds 5, minutes 2, hours 1, so "1:2:5",
     * and 65000 gives "1:5". Parts are not zero-padded, and hours are taken modulo 24.
     */
    private String formatDuration(long duration) {
        int seconds = (int) (duration / (1000)) % 60;
        int minutes = (int) ((duration / (1000 * 60)) % 60);
        int hours = (int) ((duration / (1000 * 60 * 60)) % 24);
        String result;
        if (hours < 1) {
            result = minutes + ":" + seconds;
        } else {
            result = hours + ":" + minutes + ":" + seconds;
        }
        return result;
    }


    /**
     * Sorts a copy of the given list and emits the copy, so a read still appending to the list
     * does not change what is shown. onCompleted is never called.
     */
    private Observable<List<CallLogItem>> sortAndEmit(final List<CallLogItem> items) {
        return Observable.create(new Observable.OnSubscribe<List<CallLogItem>>() {
            @Override
            public void call(Subscriber<? super List<CallLogItem>> subscriber) {
                List<CallLogItem> sorted = new ArrayList<>(items);
                sortByDate(sorted);
                subscriber.onNext(sorted);
            }
        });
    }

    /**
     * Routes every call-log change notification to onCallLogChanged on the Handler's thread.
     */
    class CallLogObserver extends ContentObserver {
        public CallLogObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "CallLogs.onChange(" + selfChange + ")");
            super.onChange(selfChange);
            onCallLogChanged();
        }
    }


    /**
     * Needs all three permissions and, unlike hasPermission, never asks for them. onResume and
     * onPause use it.
     */
    private boolean hasCallPermissions() {
        return ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private static final String TAG = CallLogPresenterImpl.class.getSimpleName();

    @Override
    public void showOutgoingCalls() {
        // An empty list goes to the listener at once on the caller's thread. A non-empty one is
        // copied and sorted on a new thread, then delivered on the main thread. onCompleted never
        // arrives, because sortAndEmit does not emit it.
        if (outgoingCalls != null && outgoingCalls.size() > 0) {
            sortAndEmit(outgoingCalls).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<CallLogItem>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<CallLogItem> callLogItems) {
                    listener.setItems(callLogItems);
                }
            });
        } else {
            // Hands over the live synchronized list itself rather than a copy.
            listener.setItems(outgoingCalls);
        }
    }

    @Override
    public void handleItemClick(CallLogItem item) {
        ContactActions.openNumber(activity, item.getPhone());
    }

    /**
     * Sorts in place, newest first. Lists with fewer than two items are left untouched. For
     * example, dates 100, 300, 200 become 300, 200, 100. The comparator compares instead of
     * subtracting, so long dates cannot overflow an int, and Collections.sort keeps equal dates in
     * their original order.
     */
    public void sortByDate(List<CallLogItem> items) {
        if (items != null && items.size() > 1) {
            Collections.sort(items, new Comparator<CallLogItem>() {
                @Override
                public int compare(CallLogItem c1, CallLogItem c2) {
                    if (c1.getDate() > c2.getDate()) {
                        return -1;
                    } else if (c1.getDate() < c2.getDate()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    @Override
    public void showMissedCalls() {
        // Same flow as showOutgoingCalls, for missed calls.
        if (missedCalls != null && missedCalls.size() > 0) {
            sortAndEmit(missedCalls).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<CallLogItem>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<CallLogItem> callLogItems) {
                    listener.setItems(callLogItems);
                }
            });
        } else {
            listener.setItems(missedCalls);
        }
    }

    @Override
    public void showIncomingCalls() {
        // Same flow as showOutgoingCalls, for incoming calls.
        if (incomingCalls != null && incomingCalls.size() > 0) {
            sortAndEmit(incomingCalls).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<CallLogItem>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<CallLogItem> callLogItems) {
                    listener.setItems(callLogItems);
                }
            });
        } else {
            listener.setItems(incomingCalls);
        }
    }

    @Override
    public void onResume() {
        // When the permissions are present, the data view is shown and onCallLogChanged starts a
        // full read or a newer-rows read, depending on what is already loaded.
        if (!hasCallPermissions()) {
            listener.showPermissionPrompt();
        } else {
            listener.showData();
            onCallLogChanged();
        }
    }

    @Override
    public void onPause() {
        // Clearing unsubscribes a running full read; queryCallLogs then collects its remaining
        // rows in pendingItems and appends them in one batch.
        if(hasCallPermissions() || isReadCompleted) {
            // clear() keeps the CompositeSubscription open for the reads added on a later resume.
            subscriptions.clear();
        }
    }

    @Override
    public void onDestroy() {
        // After unsubscribe the CompositeSubscription stays closed, and any subscription added to
        // it later is unsubscribed immediately.
        activity.getContentResolver().unregisterContentObserver(callLogObserver);
        subscriptions.unsubscribe();
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop");
    }

    @Override
    public void showAllCalls() {
        // Same flow as showOutgoingCalls, over every call type.
        if (allCalls != null && allCalls.size() > 0) {
            sortAndEmit(allCalls).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<CallLogItem>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<CallLogItem> callLogItems) {
                    listener.setItems(callLogItems);
                }
            });
        } else {
            listener.setItems(allCalls);
        }
    }



    /**
     * Checks READ_PHONE_STATE, READ_CONTACTS and READ_CALL_LOG. The runtime request runs only on API 23 and
     * up, but false is returned whenever one is missing. The result reaches the fragment with
     * request code 222.
     */
    @Override
    public boolean hasPermission() {
        int contactPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        int phoneStatePermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int callLogPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG);

        // Missing permissions are collected in this order: phone state, contacts, call log.
        List<String> permissions = new ArrayList<>();

        if (phoneStatePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (contactPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }

        if (callLogPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
        }

        if (!permissions.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] arr = permissions.toArray(new String[permissions.size()]);
                view.requestPermissions(arr, 222);
            }
            return false;
        }
        return true;
    }

    @Override
    public void requestPermission() {

    }

    @Override
    public void requestOverlayPermission() {
        // Below API 23 nothing happens. Otherwise the overlay settings screen for this package
        // opens only when the permission is missing, and its result returns to the activity with
        // request code 128.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(App.getContext())) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + App.getContext().getPackageName()));
            activity.startActivityForResult(intent, 128);
        }
    }



    public void onCallLogChanged() {
        Log.v(TAG, "CallLogs.onChange isReadCompleted " + isReadCompleted);
        // An empty allCalls means nothing has been loaded, so a full read starts. When items exist
        // but a read is still running, the change is ignored.
        if (allCalls != null && allCalls.size() > 0) {
            // Once the full log has been read, only newer entries are fetched
            if (isReadCompleted) {

                // The listener supplies the cutoff date. Only rows dated after it are read, on API
                // 18 and up.
                final long lastDate = listener.getLastDate();
                // Gathers the new rows on the main thread and prepends them as one batch on
                // completion, in the newest-first order the query returns.
                Subscriber<CallLogItem> subscriber = new Subscriber<CallLogItem>() {
                    @Override
                    public void onCompleted() {
                        if (diffItems != null && diffItems.size() > 0) {
                            listener.prependItems(diffItems);
                            diffItems.clear();
                        }
                        isReadCompleted = true;
                        Log.v(TAG, "in get diff onCompleted isReadCompleted : " + isReadCompleted);
                    }

                    @Override
                    public void onError(Throwable e) {
                        isReadCompleted = true;
                        e.printStackTrace();
                        Log.v(TAG, "in get diff onError isReadCompleted : " + isReadCompleted);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs at subscribe time on the calling thread, so the flag is
                        // false before the query starts. A second change arriving meanwhile
                        // therefore starts no overlapping read.
                        isReadCompleted = false;
                        Log.v(TAG, "in get diff onStart isReadCompleted: " + isReadCompleted);
                    }

                    @Override
                    public void onNext(CallLogItem item) {
                        diffItems.add(item);
                        Log.v(TAG, "in get diff onError isReadCompleted : " + isReadCompleted);
                    }
                };

                // Emptied before subscribing, so rows left over from an earlier read are never
                // prepended again.
                diffItems.clear();

                // This subscription is not added to subscriptions, so onPause and onDestroy leave
                // it running. onBackpressureBuffer queues rows if the main thread falls behind the
                // reader.
                queryCallLogs(lastDate).subscribeOn(Schedulers.newThread()).onBackpressureBuffer().doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        isReadCompleted = true;
                        Log.v(TAG, "in get diff doOnUnsubscribe isReadCompleted : " + isReadCompleted);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

            }
        } else {
            // Full-read subscriber: passes each item to the listener as soon as it arrives on the
            // main thread.
            Subscriber<CallLogItem> subscriber = new Subscriber<CallLogItem>() {
                @Override
                public void onCompleted() {
                    isReadCompleted = true;
                }

                @Override
                public void onError(Throwable e) {
                    isReadCompleted = true;
                    e.printStackTrace();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    isReadCompleted = false;
                }

                @Override
                public void onNext(CallLogItem item) {
                    listener.addItem(item);
                }
            };

            // doOnUnsubscribe sets the flag back to true when the read is cancelled, so a later
            // change can still start a newer-rows read.
            Subscription subscription = queryCallLogs(0).subscribeOn(Schedulers.newThread()).doOnUnsubscribe(new Action0() {
                @Override
                public void call() {
                    isReadCompleted = true;
                }
            }).onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
            // Tracked here so onPause and onDestroy can cancel the full read.
            subscriptions.add(subscription);

        }
    }
}
