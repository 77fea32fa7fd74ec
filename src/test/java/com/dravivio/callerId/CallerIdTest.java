/*
 * Runs the caller-ID flow end to end under Robolectric. Phone-state broadcasts drive lookups
 * against StubServer, and the tests check the overlay popup, the after-call dialog, the
 * missed-call and blocked-call notifications, and background registration. setUp installs the
 * device, grants permissions, sets an identity and resets the static flags that would otherwise
 * carry over between tests. The call helper both broadcasts each state and sets TelephonyManager's
 * state. Lookups finish off the main thread, so waitFor polls while idling the main looper, and
 * EndingTelecom counts how often the app ends a call.
 */
package com.dravivio.callerId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravivio.R;
import com.dravivio.blockedlist.model.BlockedItem;
import com.dravivio.blockedlist.model.BlockedItemType;
import com.dravivio.callerId.model.CallerId;
import com.dravivio.callerId.model.CallerIdDataModel;
import com.dravivio.callerId.ui.AfterCallDialogActivity;
import com.dravivio.callerId.ui.CallerIdPopup;
import com.dravivio.host.Device;
import com.dravivio.register.model.User;
import com.dravivio.stubserver.StubServer;
import com.dravivio.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallerIdTest.EndingTelecom.class)
public class CallerIdTest {
    /**
     * JUnit makes a new instance for each test method, so each test reads the application
     * Robolectric set up for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's telecom service, counting the calls the app ends. */
    @Implements(TelecomManager.class)
    public static class EndingTelecom extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow itself; setUp sets it back to zero before
         * each test.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            // Ends nothing and only counts, returning true so the app carries on as if the call
            // was ended.
            ended++;
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        Device.install();
        Device.grantAll(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A stored identity lets calls be looked up; the test about a missing identity removes
        // USER_ID itself.
        User.setIdentity("u1", "pw", null, null, null, true, null);
        // Re-registration is turned off so calls go straight to lookup; one test turns it back on.
        PreferenceUtils.setBoolean("REQ_RE_REGISTERATION", false);
        StubServer.ensureStarted();
        // isVisible is static, so it is cleared here to keep one test's dialog state from reaching
        // the next.
        AfterCallDialogActivity.isVisible = false;
        EndingTelecom.ended = 0;
    }

    private void call(int state, String number) {
        // Maps the call-state constant to the string extra the broadcast carries, so one int
        // argument chooses both.
        String extra = state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
                : state == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE;
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        // After the broadcast is handled, TelephonyManager is given the same state too, so code
        // that queries or listens for the call state sees the same call as the receiver.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s. Idling before each sleep lets work that is already
        // posted finish first.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The caller-ID overlay's root, or null when none is on screen. */
    @SuppressWarnings("unchecked")
    private static View popup() {
        try {
            // The overlay belongs to no activity, so it is found through WindowManagerGlobal's
            // private mViews list of window roots, read by reflection.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : (List<View>) views.get(global.getMethod("getInstance").invoke(null))) {
                // toastLayout identifies the overlay's layout, and isShown skips roots that are
                // attached but not visible.
                if (root.findViewById(R.id.toastLayout) != null && root.isShown()) {
                    return root;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into an error so that it cannot pass for a missing
            // popup.
            throw new IllegalStateException(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void ringingAnsweredIdleShowsPopupThenDialog() throws Exception {
        // Adds a 65-second incoming log entry for the number, which the after-call dialog later
        // shows as 1 min 5 sec.
        Device.addCall(app, "+442071234567", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 65, null);
        call(TelephonyManager.CALL_STATE_RINGING, "+442071234567");
        // Results are keyed by the number's digits as a long, 442071234567 for +442071234567;
        // waiting until one exists means the lookup answer has been stored.
        waitFor(() -> CallerId.getCallerId(442071234567L) != null);
        // One more idle runs whatever the stored result posted to the main thread before the popup
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = popup();
        assertNotNull(popup);
        assertEquals("Oliver Bennett", text(popup, R.id.firstName));
        // The popup shows the number formatted with spaces, while the dialog below shows it as
        // dialled, +442071234567.
        assertEquals("+44 20 7123 4567", text(popup, R.id.phoneNumber));
        assertTrue(text(popup, R.id.countryName).contains("London"));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.layoutTime).getVisibility());
        assertEquals("http://127.0.0.1:8089/photos/oliver-bennett.png", CallerId.getCallerId(442071234567L).getPhoto());

        call(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // Going off hook after ringing must remove the popup.
        assertNull(popup());
        call(TelephonyManager.CALL_STATE_IDLE, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AfterCallDialogActivity.class.getName(), started.getComponent().getClassName());
        // The second read being null shows that going idle started AfterCallDialogActivity exactly
        // once.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Robolectric only records the start, so the activity is built from the recorded intent.
        AfterCallDialogActivity dialog = Robolectric.buildActivity(AfterCallDialogActivity.class, started).setup().get();
        // The log row appears only after the call log entry has been found, so the test waits
        // until it is visible.
        waitFor(() -> dialog.findViewById(R.id.afterCallDialogLogsLayout).getVisibility() == View.VISIBLE);
        assertEquals("Oliver Bennett", text(dialog.getWindow().getDecorView(), R.id.afterCallDialogFNameTxt));
        assertEquals("+442071234567", text(dialog.getWindow().getDecorView(), R.id.afterCallDialogPhoneTxt));
        // The 65 seconds from the call log entry are split into 1 min and 5 sec.
        assertEquals("1 min 5 sec", text(dialog.getWindow().getDecorView(), R.id.afterCallDialogLogTxt));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.afterCallDialogCallTypeView).startsWith("Received"));
    }

    @Test
    public void missedCallPostsNotificationWithNameAndActions() throws Exception {
        // Ringing followed by idle, with no off-hook step, is what makes this call a missed one.
        call(TelephonyManager.CALL_STATE_RINGING, "+12015550188");
        waitFor(() -> CallerId.getCallerId(12015550188L) != null);
        shadowOf(Looper.getMainLooper()).idle();
        call(TelephonyManager.CALL_STATE_IDLE, null);
        List<Notification> posted = notifications();
        // Exactly one notification is posted, for the missed call, with the looked-up name as
        // text, the number as sub text and three actions.
        assertEquals(1, posted.size());
        Notification missed = posted.get(0);
        assertEquals("Missed call", missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Maria Lopez", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("+12015550188", missed.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals(3, missed.actions.length);
    }

    @Test
    public void blockedCallIsEndedAndNotifiedWithNothingShown() throws Exception {
        // A COUNTRY entry with prefix 49 matches +4915123456789 while it rings.
        BlockedItem.insert(new BlockedItem("49", "DE", BlockedItemType.COUNTRY.getValue(), null));
        call(TelephonyManager.CALL_STATE_RINGING, "+4915123456789");
        // No waitFor is needed because the call is already ended by the time the ringing broadcast
        // has been handled.
        assertEquals(1, EndingTelecom.ended);
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Blocked a call from Germany", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        call(TelephonyManager.CALL_STATE_IDLE, null);
        // A fixed pause gives any stray background work time to post a popup or start a dialog, so
        // the null checks below mean something.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Still only the blocked-call notification: the idle that follows a blocked call adds no
        // missed-call notification.
        assertEquals(1, notifications().size());
    }

    @Test
    public void noIdentityShowsNothingAndRegistersInTheBackground() throws Exception {
        // With USER_ID removed and re-registration requested, the ringing call must show no popup,
        // and registration follows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("USER_ID").commit();
        PreferenceUtils.setBoolean("REQ_RE_REGISTERATION", true);
        call(TelephonyManager.CALL_STATE_RINGING, "+442071234567");
        assertNull(popup());
        // Registration finishes in the background and stores an identity; the call that rang
        // before it is not shown afterwards.
        waitFor(() -> User.getIdentity() != null);
        call(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        // registered now: the next call is shown
        call(TelephonyManager.CALL_STATE_RINGING, "+442071234567");
        // The same number rings again, and now that an identity exists it gets a popup.
        waitFor(() -> popup() != null);
    }

    @Test
    public void ussdAndShortOutgoingNumbersAreIgnoredAndTheNextCallIsLookedUp() throws Exception {
        // Lookups run at once here, so one is saved before the main thread is idle; the server's
        // directory names 100 and 1234 too.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        try {
            // A USSD code, a four-digit short number and a full number are dialled in turn; only
            // the last one may be looked up.
            for (String number : new String[]{"*100#", "1234", "+12015550123"}) {
                app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Restored in finally so that other tests run lookups on real IO threads even if a
            // broadcast throws.
            RxJavaHooks.setOnIOScheduler(null);
        }
        // Both ignored numbers are absent even though the server's directory names them, so the
        // absence comes from the app skipping them.
        assertNull(CallerId.getCallerId(100L));
        assertNull(CallerId.getCallerId(1234L));
        assertEquals("Golden Gate Pizza", CallerId.getCallerId(12015550123L).getName());
    }

    @Test
    public void dialogBlockButtonConfirmsAndInsertsEntry() {
        // The dialog takes its caller as JSON in json_data; the formatted number +1 201-555-0188
        // is blocked as the digits 12015550188.
        Intent intent = new Intent(app, AfterCallDialogActivity.class)
                .putExtra("json_data", "{\"name\":\"Maria Lopez\",\"phoneNumber\":\"+1 201-555-0188\",\"callState\":\"Missed\"}");
        ActivityController<AfterCallDialogActivity> controller = Robolectric.buildActivity(AfterCallDialogActivity.class, intent).setup();
        controller.get().findViewById(R.id.afterCallDialogBlockBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is blocked until the confirmation dialog is accepted.
        assertNull(BlockedItem.isBlocked("12015550188"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BlockedItemType.DEFAULT, BlockedItem.isBlocked("12015550188"));
        assertEquals("Maria Lopez", BlockedItem.getItem("12015550188").getName());
        // Confirming saves a DEFAULT block under the caller's name, shows a toast and finishes the
        // dialog activity.
        assertEquals("Call blocked", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void popupClosedByItsButtonShowsAgain() throws Exception {
        CallerIdDataModel data = new CallerIdDataModel();
        data.setName("Maria Lopez");
        data.setPhoneNumber("+12015550188");
        // The popup is built directly from the data with an empty callback, outside the call flow.
        CallerIdPopup shown = new CallerIdPopup(app, () -> { });
        shown.show(data);
        popup().findViewById(R.id.btnCloseCallDetail).performClick();
        assertNull(popup());
        // Closing the popup with its own button must not stop a later show from putting it on
        // screen again.
        shown.show(data);
        assertEquals("Maria Lopez", text(popup(), R.id.firstName));
    }

    @Test
    public void dialogShowsALocationThatArrivesLater() {
        Intent intent = new Intent(app, AfterCallDialogActivity.class)
                .putExtra("json_data", "{\"name\":\"Maria Lopez\",\"phoneNumber\":\"+12015550188\"}");
        AfterCallDialogActivity dialog = Robolectric.buildActivity(AfterCallDialogActivity.class, intent).setup().get();
        CallerIdDataModel update = new CallerIdDataModel();
        update.setName("Maria Lopez");
        update.setLocation("New Jersey");
        // A local broadcast carrying Caller_data updates the dialog that is already open; here it
        // adds a location the first data lacked.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(AfterCallDialogActivity.UPDATE_BROADCAST_ACTION).putExtra("Caller_data", update));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.afterCallDialogCountryTxt).isShown());
        assertEquals("New Jersey", text(dialog.getWindow().getDecorView(), R.id.afterCallDialogCountryTxt));
    }

    @Test
    public void callWhileOfflineDoesNotDropTheNextCall() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline call.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the first call rings and ends while offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        call(TelephonyManager.CALL_STATE_RINGING, "+12015550188");
        call(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        call(TelephonyManager.CALL_STATE_RINGING, "+442071234567");
        // The second call, made online again, must still reach a popup, so an offline call must
        // leave nothing behind that blocks the next one.
        waitFor(() -> popup() != null);
        call(TelephonyManager.CALL_STATE_IDLE, null);
    }
}
