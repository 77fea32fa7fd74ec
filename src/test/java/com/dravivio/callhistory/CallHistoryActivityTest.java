/*
 * Opens CallHistoryActivity for one number against a call log filled before each test. It checks
 * the listing, the add-to-block-list action, and asking for the call log permission. The missed
 * call is stored as (415) 555-0101 yet is listed for ALICE, so the listing matches numbers by more
 * than their exact text.
 */
package com.dravivio.callhistory;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.dravivio.R;
import com.dravivio.data.model.db.CallBlockModel;
import com.dravivio.data.model.others.PhoneNumberModel;
import com.dravivio.host.Device;
import com.dravivio.ui.call_detail.callhistory.CallHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryActivityTest {
    /**
     * ALICE is written in international form, while one log entry writes the same line in national
     * form.
     */
    private static final String ALICE = "+14155550101";
    private Application app;

    @Before
    public void fillCallLog() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.install();
        Device.grantAll(app);
        // Offsets are in milliseconds: 3 600 000 is one hour, 120 000 two minutes and 60 000 one
        // minute before now.
        long now = ShadowSystem.currentTimeMillis(); // the phone's clock
        // The arguments are number, type, start time, duration in seconds and cached name; the
        // missed call has no name and a duration of 0.
        Device.addCall(app, ALICE, CallLog.Calls.INCOMING_TYPE, now - 3_600_000L, 42, "Alice Example");
        Device.addCall(app, "+14155550102", CallLog.Calls.OUTGOING_TYPE, now - 120_000L, 10, "Bob Example");
        Device.addCall(app, "(415) 555-0101", CallLog.Calls.MISSED_TYPE, now - 60_000L, 0, null);
    }

    private CallHistoryActivity open(Intent intent) {
        CallHistoryActivity activity = Robolectric.buildActivity(CallHistoryActivity.class, intent).setup().get();
        // Idling after setup lets the activity's loaded rows reach the adapter before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition finds only bound rows, so this reads positions the list
        // has already laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOnlyTheNumbersCallsNewestFirst() {
        CallHistoryActivity activity = open(CallHistoryActivity.Companion.createIntent(app, new PhoneNumberModel(ALICE, null)));
        RecyclerView list = activity.findViewById(R.id.listCallLogs);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Alice Example", text(list, 0, R.id.txtHistoryName));
        assertEquals("Missed call", text(list, 1, R.id.txtCallType));
        // The call written 60 000 ms before the clock reads as 1 minute ago.
        assertEquals("1 minute ago", text(list, 1, R.id.txtCallTime));
        assertEquals("Incoming call", text(list, 2, R.id.txtCallType));
    }

    @Test
    public void addToBlockListSavesTheNumberAndReturnsOk() {
        CallHistoryActivity activity = open(CallHistoryActivity.Companion.createIntent(app, new PhoneNumberModel(ALICE, null)));
        RecyclerView list = activity.findViewById(R.id.listCallLogs);
        // The button on the first row saves ALICE's number with the name Alice Example, then
        // finishes the activity with RESULT_OK.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnAddToBlockList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reads the ActiveAndroid table directly, so a single row proves that one click stored
        // exactly one entry.
        List<CallBlockModel> saved = new Select().from(CallBlockModel.class).execute();
        assertEquals(1, saved.size());
        assertEquals(ALICE, saved.get(0).getBlockedNumber());
        assertEquals("Alice Example", saved.get(0).getName());
    }

    @Test
    public void callLogLeaveIsAskedThroughThePermissionHelper() {
        // With READ_CALL_LOG denied, the list must stay empty and the activity must ask for the
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        CallHistoryActivity activity = open(CallHistoryActivity.Companion.createIntent(app, new PhoneNumberModel(ALICE, null)));
        RecyclerView list = activity.findViewById(R.id.listCallLogs);
        assertEquals(0, list.getAdapter().getItemCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALL_LOG, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // Robolectric does not answer permission requests, so the result is delivered by hand with
        // the request code the activity used.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The same adapter now holds three items, so granting the permission reloads the list
        // without recreating the activity.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
