/*
 * Reacts to outgoing-call and incoming-ringing broadcasts by looking up the caller and showing the
 * result as a live popup, a missed-call or block notification, or an after-call dialog. onReceive
 * filters and de-duplicates the broadcast, resets the per-call fields, reads the number and the
 * display switches, then calls lookupCallerId. lookupCallerId registers a PhoneStateMonitor that
 * follows the call to idle and starts a two-stage Rx lookup: local data first, then a server query
 * whose result goes to showCallerPopup. The monitor and the server callback share instance fields
 * (callerIdData, callerIds, lookupPending, callerPopup) and static ones (missedCallPending,
 * blockedType, lastStateEvent, phoneMetadata), so whichever finishes last, the call or the lookup,
 * posts the missed-call notification. Each broadcast can also start a device registration until a
 * verified reply clears its preference flag.
 */
package com.dravivio.callerId;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.ContactsContract;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import android.telecom.TelecomManager;
import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.application.RemoteConfigManager;
import com.dravivio.application.ads.AfterCallAds;
import com.dravivio.blockedlist.model.BlockedItem;
import com.dravivio.blockedlist.model.BlockedItemType;
import com.dravivio.blockedlist.ui.BlockedListActivity;
import com.dravivio.callerId.lookup.CallerIdLookup;
import com.dravivio.callerId.model.CallState;
import com.dravivio.callerId.model.CallerId;
import com.dravivio.callerId.model.CallerIdDataModel;
import com.dravivio.callerId.ui.AfterCallDialogActivity;
import com.dravivio.callerId.ui.CallerIdPopup;
import com.dravivio.calllogs.model.PhoneMetadata;
import com.dravivio.cipher.Hasher;
import com.dravivio.cipher.CipherConfig;
import com.dravivio.cipher.CipherUtil;
import com.dravivio.home.ui.HomeActivity;
import com.dravivio.register.model.User;
import com.dravivio.rest.TimeAndTokenHelper;
import com.dravivio.rest.pojo.CallerIdPojoModel;
import com.dravivio.rest.pojo.RegisterUserPojoModel;
import com.dravivio.rest.services.RequestParams;
import com.dravivio.rest.services.UsersService;
import com.dravivio.utils.CommonUtils;
import com.dravivio.utils.LogUtils;
import com.dravivio.utils.PhoneUtils;
import com.dravivio.utils.PreferenceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.functions.Func1;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Actions;
import retrofit2.HttpException;
import rx.schedulers.Schedulers;

/**
 * The instance fields hold one call's state between onReceive, the monitor's callbacks and the Rx
 * callbacks, which all run on the main thread. The DismissListener callback is left empty.
 */
public class BaseCallReceiver extends BroadcastReceiver implements CallerIdPopup.DismissListener {

    public static final String TAG = BaseCallReceiver.class.getName();
    /**
     * Set by onMissedCall when the phone goes idle after ringing, and cleared on ringing, off-hook
     * and in handleIncomingCall. showCallerPopup reads it to choose between refreshing the popup
     * and posting the missed-call notification. It is static, so a later receiver instance also
     * sees it.
     */
    public static volatile Boolean missedCallPending = false;
    /**
     * Result of BlockedItem.isBlocked for the current number, set in onReceive. A non-null value
     * ends the call and suppresses the popup, the metadata model and the missed-call notification.
     */
    private static BlockedItemType blockedType;
    private CallerIdLookup callerIdRepository;
    /**
     * Holds "NEW_OUTGOING_CALL" or "NEW_INCOMING_CALL" for the call in progress, or an empty
     * string when no call is being followed. It is cleared at idle and on every early return, so
     * that the next broadcast of the same kind is not taken for a duplicate.
     */
    private static String lastStateEvent = "";
    public CallerIdDataModel callerIdData;
    /**
     * International form of the number parsed to a long, used as the key for the blocked check and
     * both lookups.
     */
    long phoneNumberValue;
    /**
     * Up to three non-empty names from the server result, rebuilt from scratch by each
     * collectNames call.
     */
    public ArrayList<String> callerNames;
    private User user;
    private PhoneStateMonitor phoneStateListener;
    /**
     * True from the start of the lookup until the server query's onNext, onError or onCompleted.
     * While it is true, onMissedCall leaves the missed-call notification to showCallerPopup.
     */
    private boolean lookupPending;
    private boolean outgoingCall;
    /**
     * Set once an unblocked incoming call is accepted for lookup, so that a repeated
     * handleIncomingCall returns false. Answer, incoming end and missed call clear it.
     */
    private boolean callHandled;
    private boolean enabled = false;
    /**
     * Server result list stored by showCallerPopup and read by onMissedCall to name the caller in
     * the missed-call notification. It is null when no result has arrived yet.
     */
    private List<CallerId> callerIds;
    /**
     * Metadata for the current number, set in onReceive and read by the country block message and
     * by showCallerPopup.
     */
    private static PhoneMetadata phoneMetadata;
    private CallerIdPopup callerPopup;
    /**
     * Static guard so that overlapping broadcasts, even on different receiver instances, start
     * only one registration request at a time.
     */
    private static volatile boolean registrationInProgress;
    private Subscription registrationSubscription;

    /**
     * Skips final, transient and static fields and writes nulls. It serializes callerIdData for
     * the after-call dialog and parses the stored remote config.
     */
    private Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL,
            Modifier.TRANSIENT,
            Modifier.STATIC).serializeNulls().create();
    public String photoUrl;
    public String displayText = "";
    public Context context = null;
    public CallState callState = null;
    public String phoneNumber = "";
    String placeholder = "";
    /**
     * Number in international form from PhoneUtils.formatInternational; it is the name shown when
     * the number is not in contacts.
     */
    String normalizedNumber = "";
    /**
     * Display switches recomputed in onReceive from the remote config, or all true when no config
     * can be read. showAfterCallDialogIfExist is true only when both after-call settings are on.
     */
    public boolean showAfterCallDialog;
    public boolean showAfterCallDialogIfExist;
    public boolean showCallerId;
    public boolean showCallPopup;
    /**
     * Holds the registration subscription.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Follows a single call from the moment it is registered until idle, and maps the state
     * transitions to missed, answered, incoming-ended and outgoing-ended handlers.
     */
    public class PhoneStateMonitor extends PhoneStateListener {

        /**
         * Time of the last ringing or outgoing off-hook transition, passed to the end-of-call
         * handlers.
         */
        Date stateChangedAt;
        /**
         * Stays true after ringing, so an idle that follows ringing and then off-hook is treated
         * as the end of an answered incoming call.
         */
        boolean wasRinging;
        /**
         * Only the ringing branch sets this, so for an outgoing call it stays null.
         */
        String lastPhoneNumber;

        /**
         * Starts at idle, so the first ringing or off-hook callback always counts as a change.
         */
        int lastCallState = TelephonyManager.CALL_STATE_IDLE;

        /*
           This will be called after the call state changes,
           so that we can get state and phone number
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            try {
                super.onCallStateChanged(state, incomingNumber);
                if (this.lastCallState == state) {
                    //No change, debounce extras
                    return;
                }


                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:

                        // A new ring cancels any missed-call state left over from an earlier call,
                        // because the flag is static.
                        missedCallPending = false;
                        wasRinging = true;
                        stateChangedAt = new Date();
                        lastPhoneNumber = incomingNumber;
                        Log.d(TAG, "TelephonyManager.CALL_STATE_RINGING");
                        onIncomingCallRinging(incomingNumber, stateChangedAt);
                        lastCallState = state;
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        missedCallPending = false;

                        //Transition of ringing->offhook are pickups of incoming calls.
                        if (lastCallState != TelephonyManager.CALL_STATE_RINGING) {
                            // Off-hook without ringing just before it is an outgoing call.
                            // Clearing wasRinging sends the later idle to onOutgoingCallEnded.
                            this.wasRinging = false;
                            stateChangedAt = new Date();
                            Log.d(TAG, "TelephonyManager.CALL_STATE_OFFHOOK");
                            onOutgoingCallStarted(lastPhoneNumber, stateChangedAt);
                        } else {
                            // Ringing followed by off-hook means the incoming call was picked up,
                            // so the popup is hidden.
                            onCallAnswered();
                        }
                        lastCallState = state;

                        break;

                    case TelephonyManager.CALL_STATE_IDLE: {

                        // Clearing the duplicate guard lets the next call's broadcast through.
                        lastStateEvent = "";
                        // This monitor follows one call; the next call's broadcast registers a new one.
                        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                        // Nulling the field makes the next lookupCallerId register a fresh monitor
                        // instead of reusing this stopped one.
                        phoneStateListener = null;

                        // device went to Idle state
                        //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                        if ((lastCallState == TelephonyManager.CALL_STATE_RINGING)) {
                            //Ring but no pickup-  a miss
                            Log.d(TAG, "TelephonyManager.CALL_STATE_IDLEs onMissedCall");
                            // The shared callState becomes Missed, so showAfterCallDialogIfNeeded
                            // stamps the after-call data as a missed call.
                            callState = CallState.Missed;
                            onMissedCall(lastPhoneNumber, stateChangedAt);
                        } else if (this.wasRinging) {
                            //Ring and pickup, then hang up
                            onIncomingCallEnded(lastPhoneNumber, stateChangedAt, new Date());
                        } else {
                            //Never ringed- a hang up
                            onOutgoingCallEnded(lastPhoneNumber, stateChangedAt, new Date());
                        }

                        // The dialog step runs after the end-of-call handler, so a missed-call
                        // notification is already posted when the dialog decides whether to open.
                        if (showAfterCallDialog) {
                            showAfterCallDialogIfNeeded();
                        }

                        lastCallState = state;
                    }
                    break;
                }

                lastCallState = state;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Re-arms the incoming-call guard and hides the caller popup once an incoming call is
         * answered.
         */
        private void onCallAnswered() {
            try {
                Log.d(TAG, "onOutgoingCallEnded");
                callHandled = false;
                callerPopup.hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onIncomingCallRinging(String number, Date start) {
        }

        /**
         * Called when an incoming call ends.
         */
        private void onIncomingCallEnded(String number, Date start, Date end) {
            try {
                Log.d(TAG, "onIncomingCallEnded");
                callHandled = false;
                callerPopup.hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onOutgoingCallStarted(String number, Date start) {
        }

        /**
         * Called when an outgoing call ends.
         */
        private void onOutgoingCallEnded(String number, Date start, Date end) {
            try {
                Log.d(TAG, "onOutgoingCallEnded");

                if (callerPopup != null) {
                    callerPopup.hide();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called when a call was missed.
         */
        private void onMissedCall(String number, Date start) {
            try {
                Log.d(TAG, "onMissedCall");
                missedCallPending = true;
                callHandled = false;
                if (callerPopup != null) {
                    callerPopup.hide();
                }
                if (!lookupPending) {
                    Log.d(TAG, "Display result showMissedCallNotification");
                    showMissedCallNotification(callerIds);
                } else {
                    Log.d(TAG, "Wait for result to came and display on onTaskComplete");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a block notification that opens BlockedListActivity with the openCallBlock extra.
     * Nothing is posted when the context is null or the number is empty.
     */
    public static void showNotification(Context context, String title, String content, String number, boolean isCurrentHour) {
        if (context != null) {
            if (!TextUtils.isEmpty(number)) {

                // Get an instance of the Notification manager
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                Resources res = context.getResources();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannel(context));

                builder.setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSubText(number);


                Intent notificationIntent = new Intent(context, BlockedListActivity.class);
                // BlockedListActivity reads this extra; its value here is always true.
                notificationIntent.putExtra("openCallBlock", true);

                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                builder.setContentIntent(contentIntent);

                builder.setColor(context.getResources().getColor(R.color.primary));

                builder.setSmallIcon(R.drawable.ic_notification);

                // Build the notification
                Notification n = builder.build();

                // Trigger the notification
                notificationManager.notify(!isCurrentHour ? (int) new Date().getTime() : (int) getStartOfHour().getTimeInMillis(), n);
            }
        }
    }

    /**
     * Notifications need a channel from API 26 on; this creates the app's one channel once.
     */
    private static String notificationChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so calling this
        // before every notification is harmless.
        manager.createNotificationChannel(new NotificationChannel("calls", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        return "calls";
    }

    /**
     * Local current time with minutes, seconds and milliseconds zeroed; 14:37:12.345 becomes
     * 14:00:00.000 on the same day.
     */
    public static Calendar getStartOfHour() {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        return cal;
    }

    /**
     * Posts the missed-call notification with Call, SMS and Save actions and the caller's first
     * collected name, or "unknown". Nothing is posted for a blocked number or an empty
     * phoneNumber. The id is phoneNumber.hashCode, so repeated misses from the same number replace
     * each other.
     */
    private void showMissedCallNotification(List<CallerId> list) throws Exception {
        Log.v(TAG, "In mamory : " + blockedType);
        if (blockedType != null) {
            return;
        }

        // Get an instance of the Notification manager
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Removes every notification this app has posted, block notifications included, before
            // the new one is posted.
            notificationManager.cancelAll();
        } catch (Exception e) {
            Log.d(TAG, "Notification cancel all", e);
        }

        if (context == null) {
            return;
        }

        String callerName = "";
        if (list != null) {
            // collectNames also sets photoUrl as a side effect, though this notification does not
            // use it.
            collectNames(list);
            if (callerNames != null && callerNames.size() >= 1)
                callerName = callerNames.get(0);
        }

        // An empty number still returns after cancelAll, so earlier notifications are gone even
        // though nothing new is posted.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }


        if (TextUtils.isEmpty(callerName)) {
            callerName = context.getString(R.string.unknown);
        }

        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannel(context));

        builder.setAutoCancel(true)
                .setContentTitle(res.getString(R.string.missed_call_title))
                .setContentText(callerName)
                .setSubText(phoneNumber);


        // ACTION_CALL places the call directly instead of opening the dialer, which needs the
        // CALL_PHONE permission at the time it fires.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("sms:" + phoneNumber));

        Intent saveContactIntent = new Intent(Intent.ACTION_INSERT);
        saveContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        Intent notificationIntent = new Intent(context, HomeActivity.class);

        // Brings an existing HomeActivity to the front instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(contentIntent);

        if (!TextUtils.isEmpty(callerName))
            saveContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, callerName);

        Log.d(TAG, "SAVE_NUMBER====" + phoneNumber);

        saveContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);

        // The three actions share request code 0 but differ in action or data, so PendingIntent
        // keeps them apart.
        builder.addAction(R.drawable.ic_notification_call,
                res.getString(R.string.call),
                PendingIntent.getActivity(context, 0, callIntent, PendingIntent.FLAG_IMMUTABLE));

        builder.addAction(R.drawable.ic_notification_sms,
                res.getString(R.string.sms),
                PendingIntent.getActivity(context, 0, smsIntent, PendingIntent.FLAG_IMMUTABLE));

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same action and type.
        // Extras are not part of that match, so without it the name and number from an earlier
        // call could be reused.
        builder.addAction(R.drawable.ic_notification_add_contact, res.getString(R.string.save),
                PendingIntent.getActivity(context, 0, saveContactIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        builder.setColor(context.getResources().getColor(R.color.primary));

        builder.setSmallIcon(R.drawable.ic_notification);


        // Build the notification
        Notification n = builder.build();

        // Trigger the notification
        notificationManager.notify(phoneNumber.hashCode(), n);

    }


    /**
     * Returns true only for a non-empty number that was not already handled and is not blocked. A
     * blocked number ends the call, posts a block notification and returns false, so no lookup
     * starts.
     */
    private boolean handleIncomingCall(String phoneNumber) throws Exception {
        String number = phoneNumber;
        missedCallPending = false;
        boolean status = true;
        if (TextUtils.isEmpty(number)) {
            status = false;
            Log.d(TAG, "Util.isBlank(number)" + number);
        } else {
            Log.d(TAG, "Number: " + number);
            if (callerNames != null) {
                callerNames.clear();
            }
            if (callHandled) {
                status = false;
            } else {
                for (BlockedItem item : BlockedItem.getAll()) {
                    Log.v(TAG, "Blocked : " + item.getName());
                }
                Log.v(TAG, "Checking number : " + phoneNumberValue + " exist in blocked item list");

                Log.d(TAG, "Check call blocked: " + blockedType);

                // blockedType was computed in onReceive from phoneNumberValue before this method
                // runs.
                if (blockedType != null) {
                    endTelephonyCall();
                    status = false;

                    switch (blockedType) {
                        case COUNTRY:
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            try {
                                // The country name comes from the static metadata. If reading it
                                // or formatting the text throws, the generic blocked message is
                                // used instead.
                                String country = phoneMetadata.getLocalizedCountryName();
                                String content = context.getString(R.string.country_call_blocked, country);
                                showNotification(context, context.getString(R.string.block), content, phoneNumber, true);
                            } catch (Exception e) {
                                showNotification(context, context.getString(R.string.block), context.getString(R.string.call_blocked), phoneNumber, true);
                            }
                            break;
                        default:
                            showNotification(context,
                                    context.getString(R.string.block),
                                    context.getString(R.string.call_blocked), phoneNumber, true);
                            break;
                    }

                } else {
                    // Only the accepting path sets callHandled.
                    callHandled = true;
                    Log.d(TAG, "TelephonyManager.EXTRA_INCOMING_NUMBER=" + phoneNumber);
                }
            }
        }
        return status;
    }

    /**
     * Always accepts the call. outgoingCall makes showCallerPopup refresh the popup and never post
     * a missed-call notification.
     */
    private boolean handleOutgoingCall(String phoneNumber) throws Exception {
        if (callerNames != null) {
            callerNames.clear();
        }
        outgoingCall = true;

        Log.d(TAG, "android.intent.action.NEW_OUTGOING_CALL");
        return true;
    }

    /**
     * Starts the lookup for the number set in onReceive and makes sure a monitor follows the call
     * to idle. Local data is fetched first; its null or non-null result decides whether a metadata
     * model is built now. The server query is then nested inside, and its first caller goes to
     * showCallerPopup. Nothing is looked up without a network connection.
     */
    private void lookupCallerId() throws Exception {
        if (!CommonUtils.isNetworkAvailable()) {
            // No listener follows this call to idle, so the duplicate guard is cleared here.
            lastStateEvent = "";
            return;
        }

        // Only one monitor is kept per receiver. The monitor unregisters itself and nulls this
        // field at idle.
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneStateMonitor();
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }


        // The popup exists only when both the user setting and the remote caller-ID switch are on.
        // Later code checks callerPopup for null instead of re-reading the switches.
        if (showCallPopup && showCallerId) {
            callerPopup = new CallerIdPopup(context, this);
        } else {
            callerPopup = null;
        }


        boolean status = false;

        if (callState == CallState.Outgoing) {
            status = handleOutgoingCall(phoneNumber);
        } else if (callState == CallState.Incoming) {
            status = handleIncomingCall(phoneNumber);
        }

        // Only an accepted call marks the lookup as pending; a blocked or repeated incoming call
        // leaves lookupPending unchanged.
        if (status) {
            lookupPending = true;

            // Tells the server whether the lookup is for an outgoing ("o") or incoming ("i") call.
            final String lookupType = callState == CallState.Outgoing ? "o" : "i";
            callerIdRepository.fetchCallerData(phoneNumberValue, normalizedNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<CallerIdDataModel>() {
                        @Override
                        public void call(CallerIdDataModel callerIdDataModel) {
                            // A null local result builds a metadata-only model and shows the popup
                            // right away. A non-null result becomes callerIdData, which
                            // showCallerPopup later fills in.
                            if (callerIdDataModel == null) {
                                //doesn't exist in contacts
                                onNotInContacts(true);
                                Log.v(TAG, "Not exist in contacts");
                            } else {
                                Log.v(TAG, "exist in contacts");
                                callerIdData = callerIdDataModel;
                                //exist in contacts
                            }

                            // The server query is started from the first stage's doOnNext on the
                            // main thread. Its subscription is not added to subscriptions.
                            callerIdRepository.fetchCallerPojo(phoneNumberValue, lookupType)
                                    .subscribeOn(Schedulers.io())
                                    .onBackpressureBuffer()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<CallerIdPojoModel>() {
                                        @Override
                                        public void onCompleted() {
                                            // lookupPending is cleared on completion, error and
                                            // result alike, so a later missed call posts its
                                            // notification at once.
                                            lookupPending = false;
                                            Log.d(TAG, "Update device info onCompleted()");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            lookupPending = false;
                                            e.printStackTrace();
                                            Log.d(TAG, "Update user info onError()");
                                            if (e instanceof HttpException) {
                                                HttpException serverException = (HttpException) e;
                                                Log.v(TAG, "Exception found from server for number " + phoneNumberValue);
                                                LogUtils.logResponse(TAG, serverException.response());
                                            }
                                        }

                                        @Override
                                        public void onNext(CallerIdPojoModel callerIdPojoModel) {
                                            lookupPending = false;
                                            // Only the first caller is saved and gets a full photo
                                            // URL. An empty result leaves the popup and callerIds
                                            // unchanged.
                                            if (callerIdPojoModel.getCallerIds() != null && callerIdPojoModel.getCallerIds().length > 0) {
                                                CallerId callerId = callerIdPojoModel.getCallerIds()[0];
                                                if (!TextUtils.isEmpty(callerId.getPhoto())) {
                                                    // A relative photo path becomes the thumbnails base
                                                    // URL plus the path. collectNames then keeps the
                                                    // value as is, because it contains "http".
                                                    callerId.setPhoto(App.remoteConfigInfo.getThumbnailsBaseUrl() + callerId.getPhoto());
                                                }
                                                Log.d(TAG, "got name : " + callerId.getName() + " from server for number" + callerId.getPhone());
                                                callerId.save();
                                                showCallerPopup(callerIdPojoModel);
                                            } else {
                                                Log.v(TAG, "no name found from server for number " + phoneNumberValue);
                                            }
                                        }
                                    });
                        }
                    })
                    .subscribe(Actions.empty(), Throwable::printStackTrace);
        }
    }

    /**
     * Sends a registration while the REQ_RE_REGISTERATION preference is true, which it is by
     * default. Only requestRegistration's verified path sets it to false, and the static
     * in-progress flag is reset on error or completion, so a failed attempt is retried on a later
     * broadcast.
     */
    private void registerUserIfNeeded() {
        boolean requestReRegistration = PreferenceUtils.getBoolean("REQ_RE_REGISTERATION", true);
        if (requestReRegistration) {
            if (!registrationInProgress) {
                registrationInProgress = true;
                registrationSubscription = requestRegistration()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<RegisterUserPojoModel>() {
                            @Override
                            public void onNext(RegisterUserPojoModel registerUserPojo) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                registrationInProgress = false;
                            }

                            @Override
                            public void onCompleted() {
                                registrationInProgress = false;
                            }
                        });
                subscriptions.add(registrationSubscription);
            }
        }
    }

    /**
     * Gets a token, then registers this device's Android ID with that token and a key decrypted
     * with CipherUtil. The reply is accepted only if its secret is non-empty and equals the first
     * 8 characters of Hasher.hash(userId + password, key). Acceptance stores the identity and
     * clears the re-registration flag; any other outcome becomes an error.
     */
    private Observable<RegisterUserPojoModel> requestRegistration() {
        return TimeAndTokenHelper.getTokenObservable()
                .flatMap(new Func1<String, Observable<RegisterUserPojoModel>>() {
                    @Override
                    public Observable<RegisterUserPojoModel> call(String token) {
                        try {
                            // Any exception while decrypting the key or building the request
                            // becomes a RuntimeException, which reaches the subscriber's onError.
                            final String key = new CipherUtil().decryptKey("aSDw8MTyZGa8L4OLYOp0h6ivxTLwEcWshy7S9rsDH9908kRUppe4pIDMJK6lYio2", CipherConfig.shiftOffsets, CipherConfig.shiftDirections);
                            return UsersService.getInstance(false)
                                    .registerUser(
                                            RequestParams.UserParams.buildRegisterParams(
                                                    CommonUtils.getAndroidId(),
                                                    token,
                                                    key))
                                    .flatMap(new Func1<RegisterUserPojoModel, Observable<RegisterUserPojoModel>>() {
                                        @Override
                                        public Observable<RegisterUserPojoModel> call(RegisterUserPojoModel registerUserPojo) {
                                            try {
                                                // The check compares exactly eight characters; an
                                                // empty secret fails before Hasher runs.
                                                if (!TextUtils.isEmpty(registerUserPojo.getSecret())
                                                        && Hasher.hash(registerUserPojo.getUserId() + registerUserPojo.getPassword(), key)
                                                        .substring(0, 8)
                                                        .equals(registerUserPojo.getSecret())) {
                                                    Log.d(TAG, "Secret Verified");
                                                    User.setIdentity(registerUserPojo.getUserId(), registerUserPojo.getPassword(), null, null, null, null, null);
                                                    PreferenceUtils.setBoolean("REQ_RE_REGISTERATION", false);
                                                    return Observable.just(registerUserPojo);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Reached on a mismatch, an empty secret or an
                                            // exception during hashing, so the stream errors and
                                            // the stored identity stays as it was.
                                            throw Exceptions.propagate(new RuntimeException());
                                        }
                                    });
                        } catch (Exception e) {
                            throw Exceptions.propagate(new RuntimeException());
                        }
                    }
                });
    }

    /**
     * Runs at idle. It overwrites showAfterCallDialog with showAfterCallDialogIfExist, so the
     * dialog opens only when both after-call settings, the popup setting and a lookup model are
     * all present. A dialog that is already visible gets the data by broadcast instead.
     * callerIdData is nulled on every path, so the next call starts without it.
     */
    public void showAfterCallDialogIfNeeded() throws Exception {
        showAfterCallDialog = showAfterCallDialogIfExist;
        if (!showAfterCallDialog || !showCallPopup || callerIdData == null) {
            callerIdData = null;
            return;
        }

        // The state is Incoming or Outgoing from onReceive, or Missed if the monitor saw ringing
        // then idle.
        callerIdData.setCallState(callState);

        if (AfterCallDialogActivity.isVisible) {
            broadcastCallerData(callerIdData);
            callerIdData = null;
            return;
        }

        // The JSON carries the model's non-final, non-transient, non-static fields under the
        // "json_data" extra.
        String json = gson.toJson(callerIdData);
        if (!TextUtils.isEmpty(json)) {
            Intent intent = new Intent(context, AfterCallDialogActivity.class);
            intent.putExtra("json_data", json);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed because a receiver's context is not an activity.
            // EXCLUDE_FROM_RECENTS keeps the dialog out of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }


        callerIdData = null;
    }

    /**
     * Sends the model to the visible AfterCallDialogActivity under "Caller_data" through
     * LocalBroadcastManager, which delivers only within this app's process.
     */
    public void broadcastCallerData(CallerIdDataModel data) throws Exception {
        Intent intent = new Intent(AfterCallDialogActivity.UPDATE_BROADCAST_ACTION);
        intent.putExtra("Caller_data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Entry point for every broadcast this receiver gets. It goes on only for a new outgoing call
     * or a ringing phone, drops duplicates, needs a stored identity and a usable number, works out
     * the display switches and starts the lookup. Other call states are left to the monitor
     * registered in lookupCallerId.
     */
    @Override
    public void onReceive(Context context, Intent intent) {


        try {

            // Runs before any filtering, so every broadcast, even one dropped below, can start a
            // registration.
            registerUserIfNeeded();
            callerIdRepository = new CallerIdLookup();

            if (App.remoteConfigInfo != null) {
                Log.v(TAG, "showCallerId in remote config : " + App.remoteConfigInfo.isCallerIdEnabled());
                Log.v(TAG, "showAfterCallDialog in remote config : " + App.remoteConfigInfo.isAfterCallDialogEnabled());
                Log.v(TAG, "showAfterCallDialogIfExist in remote config : " + App.remoteConfigInfo.isAfterCallDialogIfContactExists());
            }


            // Only the outgoing-call action or a phone-state broadcast whose state is RINGING
            // passes; off-hook and idle broadcasts return here.
            if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL) &&
                    !TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                return;
            }

            String stateEvent = intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL) ?
                    "NEW_OUTGOING_CALL" : "NEW_INCOMING_CALL";

            // Drops a second broadcast of the same kind arriving before the phone goes idle, such
            // as a RINGING broadcast delivered twice for one call. lastStateEvent is static so the
            // check holds across receiver instances; the identity, number and network checks below
            // clear it again when they return early, so the next broadcast of that kind is not
            // dropped.
            if (!TextUtils.isEmpty(stateEvent) && !TextUtils.isEmpty(lastStateEvent) && stateEvent.equals(lastStateEvent)) {
                Log.d("BaseCallReceiver_State", "Duplicate state... Returning");
                return;
            } else {
                Log.d("BaseCallReceiver_State", "Assigning current state to last state");
                lastStateEvent = stateEvent;
            }


            // Kept for the monitor, Rx and ad callbacks that run after onReceive returns.
            this.context = context;
            // A new call starts without the last one's data, also when the receiver object is reused.
            callerIds = null;
            callerIdData = null;
            photoUrl = null;
            outgoingCall = false;
            // Without a registered identity nothing is shown, and the guard is cleared so that a
            // later broadcast is checked again.
            user = User.getIdentity();
            if (user == null) {
                // user not exist..do not show window.
                lastStateEvent = "";
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

                callState = CallState.Outgoing;
                phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

                if (TextUtils.isEmpty(phoneNumber)) {
                    Log.d(TAG, "Util.isBlank(number)" + phoneNumber);
                    lastStateEvent = "";
                    return;
                }
                // Codes such as *100# are skipped, because they are not calls to a person.
                if (phoneNumber.startsWith("*") && phoneNumber.endsWith("#")) {
                    Log.d(TAG, "CALL TYPE---------->USSD CALL=" + phoneNumber);
                    lastStateEvent = "";
                    return;
                }
                // Numbers of four characters or fewer are skipped; "112" stops here while "12345"
                // goes on.
                if (phoneNumber.length() <= 4) {
                    Log.d(TAG, "number.length() <= 4=" + phoneNumber);
                    lastStateEvent = "";
                    return;
                }

            } else {
                callState = CallState.Incoming;
                phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (TextUtils.isEmpty(phoneNumber)) {
                    // From Android 9 the ringing broadcast also comes once without the number.
                    lastStateEvent = "";
                    return;
                }
            }


            // phoneNumberValue, the parsed long of the international form, is the key for the
            // blocked check and both server lookups.
            normalizedNumber = PhoneUtils.formatInternational(phoneNumber);
            phoneNumberValue = PhoneUtils.parseNumberLong(normalizedNumber);
            // The blocked list is matched against the decimal string of the parsed long, not the
            // raw number.
            blockedType = BlockedItem.isBlocked(String.valueOf(phoneNumberValue));


            phoneMetadata = PhoneUtils.getPhoneMetadata(normalizedNumber);
            Log.v(TAG, "phoneMetadata country : " + phoneMetadata.getLocalizedCountryName());


            // User setting for the live popup, on by default.
            showCallPopup = PreferenceUtils.getBoolean("KEY_SHOW_CALL_POPUP", true);
            // Without a loaded config, this starts RemoteConfigManager and meanwhile parses the
            // last stored config JSON. If none was stored, every switch is on.
            if (App.remoteConfigInfo == null) {
                String config = PreferenceUtils.getString(RemoteConfigManager.KEY_VERSION_INFO, "");
                new RemoteConfigManager().init(App.getContext());
                if (!TextUtils.isEmpty(config)) {
                    App.remoteConfigInfo = gson.fromJson(config, RemoteConfigManager.ConfigInfo.class);
                }

                if (App.remoteConfigInfo != null) {
                    showCallerId = App.remoteConfigInfo.isCallerIdEnabled();
                    showAfterCallDialog = App.remoteConfigInfo.isAfterCallDialogEnabled();
                    // The "only if in contacts" setting counts only when after-call dialogs are
                    // enabled at all.
                    showAfterCallDialogIfExist = showAfterCallDialog
                            && App.remoteConfigInfo.isAfterCallDialogIfContactExists();
                } else {
                    showCallerId = true;
                    showAfterCallDialog = true;
                    showAfterCallDialogIfExist = true;
                }

            } else {
                showCallerId = App.remoteConfigInfo.isCallerIdEnabled();
                showAfterCallDialog = App.remoteConfigInfo.isAfterCallDialogEnabled();
                showAfterCallDialogIfExist = showAfterCallDialog
                        && App.remoteConfigInfo.isAfterCallDialogIfContactExists();
            }

            displayText = "";
            // The lookup also runs when only the after-call dialog is on, because that dialog
            // needs callerIdData.
            if (showCallerId || showAfterCallDialog) {
                lookupCallerId();

                // AfterCallAds.adView is static, so the ad is requested only while none is held.
                // When it loads and the dialog is already open, the dialog is told by an
                // "ads_loaded" broadcast.
                if (showAfterCallDialog && AfterCallAds.adView == null) {
                    Log.d("AfterCallAds", "Before loading ads");
                    AfterCallAds.loadAfterCallDialogAd(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.d("AfterCallAds", "After loading ads");
                            if (AfterCallDialogActivity.isVisible) {
                                Intent intent = new Intent(AfterCallDialogActivity.UPDATE_BROADCAST_ACTION);
                                intent.putExtra("ads_loaded", true);
                                LocalBroadcastManager.getInstance(BaseCallReceiver.this.context).sendBroadcast(intent);
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {

    }

    /**
     * Handles the server result. While the call is still going, or for an outgoing call, it fills
     * callerIdData with names, photo and metadata, then refreshes the popup and any open dialog.
     * After an incoming call was missed it only posts the missed-call notification. A blocked
     * number does neither.
     */
    public void showCallerPopup(CallerIdPojoModel callerIdPojoModel) {
        try {
            if (blockedType != null) {
                return;
            }

            if (callerPopup != null) {
                callerPopup.completeProgress();
            }

            callerIds = Arrays.asList(callerIdPojoModel.getCallerIds());
            CallerId callerId = callerIds.get(0);
            // missedCallPending is static, so the live popup is refreshed unless an incoming call
            // has already gone idle unanswered.
            if (!missedCallPending || outgoingCall) {
                Log.d(TAG, "update window");
                if (callerIdData == null) {
                    callerIdData = new CallerIdDataModel();
                }

                // isFoundName is true when the local data already held a name, so server names
                // never replace it. An empty name list leaves the model's name unchanged.
                if (callerIds != null && !callerIdData.isFoundName()) {

                    collectNames(callerIds);

                    if (callerNames != null) {
                        if (callerNames.size() > 0)
                            callerIdData.setName(callerNames.get(0));
                        if (callerNames.size() > 1) {
                            callerIdData.setSecondName(callerNames.get(1));
                            Log.d(TAG, "secondName = " + callerNames.get(1));
                        } else callerIdData.setSecondName("");

                    } else
                        callerIdData.setName(context.getString(R.string.unknown));

                } else if (!callerIdData.isFoundName()) {
                    callerIdData.setName(context.getString(R.string.unknown));
                }

                // A photo from the local data is kept; only a missing one is filled from the
                // photoUrl that collectNames found.
                boolean last_image_not_found = TextUtils.isEmpty(callerIdData.getImageUrl());
                if (last_image_not_found) {
                    callerIdData.setImageUrl(photoUrl);
                }

                String region = phoneMetadata.getLocalizedCountryName();
                String phoneType = phoneMetadata.getType();
                String location = phoneMetadata.getOfflineGeoLocation();
                phoneMetadata.getPhone();
                String timezone = phoneMetadata.getTimezone();

                String carrierName = phoneMetadata.getCarrierName();
                int dialingCode = phoneMetadata.getCountryCode();

                callerIdData.setCountryName(region);
                callerIdData.setPhoneNumber(normalizedNumber);
                callerIdData.setCountryName(region);
                // The model ends up with the number as the broadcast gave it, replacing the
                // international form set just above.
                callerIdData.setPhoneNumber(phoneNumber);
                callerIdData.setCarrierName(carrierName);
                callerIdData.setPhoneType(phoneType);
                callerIdData.setLocation(location);
                callerIdData.setTimzone(timezone);
                callerIdData.setDialingCode(dialingCode);

                if (callerPopup != null) {
                    callerPopup.refresh(callerIdData);
                }

                // An open after-call dialog from an earlier call is updated with this call's data.
                if (AfterCallDialogActivity.isVisible) {
                    broadcastCallerData(callerIdData);
                }
            }

            // A result that arrives after a missed call posts the notification here, because
            // onMissedCall skipped it while lookupPending was true.
            if (missedCallPending && !outgoingCall) {
                Log.d(TAG, "callFinished don't show popup window only show missed call notification");
                showMissedCallNotification(callerIds);
            } else if (outgoingCall) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds callerNames from at most the first three callers, adding each non-empty name, so
     * the list can hold fewer than three. For example, three callers where the second has an empty
     * name give two names. photoUrl ends up as the last photo among those three: a value
     * containing "http" is kept as is, otherwise it is prefixed with the thumbnails base URL when
     * the remote config is loaded.
     */
    public void collectNames(List<CallerId> callers) throws Exception {
        callerNames = new ArrayList<>();
        if (callers == null) {
            Log.d(TAG, "InCallReceiver displayWindow callers == null");
            return;
        }
        if (callers.size() <= 0) {
            Log.d(TAG, "InCallReceiver displayWindow callers.size() <= 0");
            return;
        }
        for (int i = 0; i < callers.size(); i++) {
            CallerId callerId = callers.get(i);
            String photo = callerId.getPhoto();

            if (!TextUtils.isEmpty(photo)) {
                if (photo.contains("http")) {
                    photoUrl = photo;
                } else {
                    if (App.remoteConfigInfo != null)
                        photoUrl = App.remoteConfigInfo.getThumbnailsBaseUrl() + photo;
                }
            }

            if (!TextUtils.isEmpty(callerId.getName())) {
                callerNames.add(callerId.getName());
                Log.d(TAG, "InCallReceiver displayWindow list = " + callerId.getName());
            }
            // Stops after the third caller, at index 2.
            if (i + 1 == 3) {
                break;
            }
        }
    }

    /**
     * Builds the metadata-only model unless the number is blocked; errors are printed and dropped.
     */
    public void onNotInContacts(boolean notFound) {
        try {
            if (blockedType != null) {
                return;
            }

            if (notFound) {
                createDataFromMetadata();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a model from fresh metadata for a number not found locally: the name is the
     * international number, and foundName is false so that server names can replace it in
     * showCallerPopup. It then shows the popup. The local phoneMetadata shadows the static field,
     * which stays unchanged.
     */
    public void createDataFromMetadata() throws Exception {

        PhoneMetadata phoneMetadata = PhoneUtils.getPhoneMetadata(normalizedNumber);
        String country = phoneMetadata.getLocalizedCountryName();
        String phoneType = phoneMetadata.getType();
        String location = phoneMetadata.getOfflineGeoLocation();
        phoneMetadata.getPhone();
        String timezone = phoneMetadata.getTimezone();

        String carrierName = phoneMetadata.getCarrierName();
        int dialingCode = phoneMetadata.getCountryCode();

        callerIdData = new CallerIdDataModel();
        callerIdData.setName(normalizedNumber);
        callerIdData.setImageUrl(photoUrl);
        callerIdData.setCountryName(country);
        callerIdData.setPhoneNumber(normalizedNumber);
        callerIdData.setCarrierName(carrierName);
        callerIdData.setPhoneType(phoneType);
        callerIdData.setLocation(location);
        callerIdData.setTimzone(timezone);
        callerIdData.setDialingCode(dialingCode);
        // Marks the name as only a placeholder, so showCallerPopup's isFoundName check lets a
        // server name replace it.
        callerIdData.setFoundName(false);

        if (callerPopup != null) {
            callerPopup.show(callerIdData);
        }
    }

    /**
     * Ends the ringing call through TelecomManager.endCall (ANSWER_PHONE_CALLS). Any
     * failure is printed and swallowed, so the block notification is posted even if the call keeps
     * ringing.
     */
    public void endTelephonyCall() throws Exception {
        TelecomManager telecomManager =
                (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            telecomManager.endCall();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
