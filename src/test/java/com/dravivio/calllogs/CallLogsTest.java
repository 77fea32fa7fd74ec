/*
 * Robolectric tests of the home screen's call-log list. Each test fills the in-memory call log and
 * contacts through Device, opens HomeActivity, and reads the row texts back after letting the main
 * looper and the background loading run. setUp installs the providers, sets a user identity and
 * starts the stub server before any test opens the activity. open grants every manifest permission
 * first; the permission-prompt test builds the activity without them. waitFor and waitForNames
 * poll for about five seconds, idling the main looper between tries, because rows arrive from
 * background work and not synchronously.
 */
package com.dravivio.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravivio.R;
import com.dravivio.callerId.model.CallerId;
import com.dravivio.calllogs.adapter.CallLogViewHolder;
import com.dravivio.calllogs.model.CallLogItem;
import com.dravivio.home.ui.HomeActivity;
import com.dravivio.host.Device;
import com.dravivio.register.model.User;
import com.dravivio.stubserver.StubServer;
import com.dravivio.utils.PhoneUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CallLogsTest {
    /**
     * One minute in milliseconds; fourCalls spaces its calls a minute apart so their dates decide
     * the order.
     */
    private static final long MINUTE = 60_000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance, so every call date within a test is relative to the same
     * instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        Device.install();
        // Replaces the Android ID that Device.install has just written, so this class runs with
        // its own value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        User.setIdentity("u1", "pw", null, null, null, true, null);
        StubServer.ensureStarted();
    }

    /** Four calls whose names come from the four places, in the order the presenter tries them. */
    private void fourCalls() {
        // Dated one to four minutes back, so newest first is Carl, Cora, Sam, then the bare
        // number. Only the first call has a cached name, the second has a matching contact, the
        // third has a saved CallerId, and the fourth has none of these and shows as its formatted
        // number.
        Device.addCall(app, "+12015550111", CallLog.Calls.INCOMING_TYPE, now - MINUTE, 65, "Cached Carl");
        Device.addContact(app, "Contact Cora", "+12015550122", null);
        Device.addCall(app, "+12015550122", CallLog.Calls.OUTGOING_TYPE, now - 2 * MINUTE, 30, null);
        // Stored locally before the activity opens, so this name already exists when the log is
        // read.
        new CallerId(12015550133L, "Saved Sam", null).save();
        Device.addCall(app, "+12015550133", CallLog.Calls.MISSED_TYPE, now - 3 * MINUTE, 0, null);
        Device.addCall(app, "+12015550199", CallLog.Calls.INCOMING_TYPE, now - 4 * MINUTE, 5, null);
    }

    /**
     * Tries up to 250 times, 20 ms apart (about five seconds), running pending main-thread
     * messages before each check; the final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of one view id in the list's rows, top to bottom. */
    private static List<String> column(HomeActivity activity, int id) {
        // Measures and lays out the list at a fixed 480 by 2000 size so that its child views match
        // the adapter's current rows before they are read.
        RecyclerView list = activity.findViewById(R.id.listCallLogs);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        // Reads only the attached children, top to bottom, taking the TextView with the given id
        // from each.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Waits until the main thread has a message of that class waiting, without running it. */
    private static void waitPosted(String what) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            StringBuilder queue = new StringBuilder();
            // Dumps the main looper's queue as text and searches it for the class name; the looper
            // is never idled here, so the message that is found stays pending for the caller.
            Looper.getMainLooper().dump(queue::append, "");
            if (queue.indexOf(what) >= 0) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails after 250 tries, about five seconds, with the class name in the message.
        fail(what + " never posted");
    }

    /** The call log, whose read waits before its third row until go opens. */
    public static class SlowCalls extends Device.Calls {
        /**
         * Each test sets this before the provider is read; counting it down lets the paused
         * background read continue.
         */
        static CountDownLatch go;
        /**
         * Volatile because close runs on the reading thread while the test thread polls the flag.
         */
        static volatile boolean closed;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return new CursorWrapper(super.query(uri, projection, selection, args, sortOrder)) {
                @Override
                public boolean moveToNext() {
                    try {
                        // Blocks only when moving past the second row on a thread other than main,
                        // so the first two rows can reach the screen while the rest of the read
                        // waits; a read on the main thread never blocks, since that would stall
                        // the looper the test drives.
                        if (getPosition() == 1 && Looper.myLooper() != Looper.getMainLooper()) {
                            go.await();
                        }
                    } catch (InterruptedException e) {
                        // Turns an interrupted wait into an unchecked failure, because moveToNext
                        // cannot throw checked exceptions.
                        throw new IllegalStateException(e);
                    }
                    return super.moveToNext();
                }

                @Override
                public void close() {
                    super.close();
                    // Set after the real close, so true means the whole read has finished.
                    closed = true;
                }
            };
        }
    }

    /**
     * Compares the whole name column, so extra, missing or duplicated rows all keep it waiting.
     */
    private static void waitForNames(HomeActivity activity, String... names) throws InterruptedException {
        waitFor(() -> column(activity, R.id.txtName).equals(Arrays.asList(names)));
    }

    /**
     * Grants before building, so the activity goes straight to the list instead of the prompt;
     * setup runs create through resume.
     */
    private HomeActivity open() throws Exception {
        Device.grantAll(app);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void showsTheCallLogNewestFirstWithNamesInTheirOrder() throws Exception {
        fourCalls();
        HomeActivity activity = open();
        // The fourth number has no name source, so its row shows the number itself, formatted.
        waitForNames(activity, "Cached Carl", "Contact Cora", "Saved Sam", "+1 201-555-0199");
        // The first row's location text comes from the metadata of its number.
        assertEquals("New Jersey", column(activity, R.id.txtLocation).get(0));
    }

    @Test
    public void theFourButtonsShowTheFourLists() throws Exception {
        fourCalls();
        HomeActivity activity = open();
        waitForNames(activity, "Cached Carl", "Contact Cora", "Saved Sam", "+1 201-555-0199");
        // Incoming keeps Carl and the unnamed number, outgoing keeps only Cora, missed keeps only
        // Sam, and All brings back all four.
        activity.findViewById(R.id.btnIncomingCalls).performClick();
        waitForNames(activity, "Cached Carl", "+1 201-555-0199");
        activity.findViewById(R.id.btnOutgoingCalls).performClick();
        waitForNames(activity, "Contact Cora");
        activity.findViewById(R.id.btnMissedCalls).performClick();
        waitForNames(activity, "Saved Sam");
        activity.findViewById(R.id.btnAllCalls).performClick();
        waitForNames(activity, "Cached Carl", "Contact Cora", "Saved Sam", "+1 201-555-0199");
    }

    @Test
    public void anUnknownNumberIsLookedUpOnTheServerAndSaved() throws Exception {
        // This number has no cached name, contact or saved CallerId, so its name can only come
        // from the server lookup, which must also store the result.
        Device.addCall(app, "+12015550123", CallLog.Calls.INCOMING_TYPE, now - MINUTE, 10, null);
        HomeActivity activity = open();
        waitForNames(activity, "Golden Gate Pizza");
        CallerId saved = CallerId.getCallerId(12015550123L);
        assertNotNull(saved);
        assertEquals("Golden Gate Pizza", saved.getName());
        // Only the ending of the photo value is fixed by the test.
        assertTrue(saved.getPhoto().endsWith("photos/golden-gate-pizza.png"));
    }

    @Test
    public void aLookupEndingAfterTheRowIsReboundLeavesTheRowAlone() throws Exception {
        Device.addCall(app, "+12015550111", CallLog.Calls.INCOMING_TYPE, now - MINUTE, 65, "Cached Carl");
        HomeActivity activity = open();
        waitForNames(activity, "Cached Carl");
        RecyclerView list = activity.findViewById(R.id.listCallLogs);
        // Takes the real holder so that bind can be called directly, outside the adapter.
        CallLogViewHolder holder = (CallLogViewHolder) list.getChildViewHolder(list.getChildAt(0));
        // Binds two unknown numbers back to back, so the first lookup is still running after the
        // row already shows the second number.
        for (String number : new String[]{"+1 201-555-0188", "+1 201-555-0199"}) {
            holder.bind(new CallLogItem(number, number, "0:5", now, CallLog.Calls.INCOMING_TYPE, null, false,
                    PhoneUtils.getPhoneMetadata(number)));
        }
        // Waits until the first number's lookup has been saved; its result must not land on the
        // row, which still shows the second number as formatted text.
        waitFor(() -> CallerId.getCallerId(12015550188L) != null);
        assertEquals("+1 201-555-0199", ((TextView) holder.itemView.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void aTabShownWhileTheLogIsReadShowsEachCallOnce() throws Exception {
        // Puts SlowCalls on the call-log authority over the provider that setUp installed, so this
        // activity's reads pause before the third row.
        Robolectric.setupContentProvider(SlowCalls.class, CallLog.AUTHORITY);
        SlowCalls.go = new CountDownLatch(1);
        SlowCalls.closed = false;
        fourCalls();
        HomeActivity activity = open();
        // Only the two rows read before the pause are shown.
        waitForNames(activity, "Cached Carl", "Contact Cora");
        // Clicking All while the first read is paused builds the tab's list and posts it to the
        // main thread.
        activity.findViewById(R.id.btnAllCalls).performClick();
        // Leaves that posted message unrun, so the read can finish before the tab's list is
        // applied.
        waitPosted("ScheduledAction");
        SlowCalls.go.countDown();
        // Polls without idling the looper, for about five seconds, so the pending message stays
        // queued until the read has closed its cursor.
        for (int i = 0; i < 250 && !SlowCalls.closed; i++) {
            Thread.sleep(20); // the read ends while the main thread still holds the tab's list
        }
        // Each of the four calls must appear exactly once after both the finished read and the
        // tab's list have been applied.
        waitForNames(activity, "Cached Carl", "Contact Cora", "Saved Sam", "+1 201-555-0199");
    }

    @Test
    public void withoutPermissionsThePromptShowsAndGrantingShowsTheCalls() throws Exception {
        fourCalls();
        // Built without grants, so the permission prompt must show in place of the list.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPermissionPrompt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutCallLogs).getVisibility());

        activity.findViewById(R.id.btnGrantPermissions).performClick();
        // Robolectric records the request instead of showing a dialog; the test then answers it
        // itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)));
        // Grants before delivering the result, so any permission check the activity makes on the
        // result sees them.
        Device.grantAll(app);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        waitForNames(activity, "Cached Carl", "Contact Cora", "Saved Sam", "+1 201-555-0199");
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPermissionPrompt).getVisibility());
    }

    @Test
    public void aNewCallAppearsAtTheTopWithoutReopening() throws Exception {
        fourCalls();
        HomeActivity activity = open();
        waitForNames(activity, "Cached Carl", "Contact Cora", "Saved Sam", "+1 201-555-0199");
        // The insert notifies the call-log URI, and that alone must reload the list: Cora's new
        // call, dated now, goes on top and her older call stays in its place.
        Device.addCall(app, "+12015550122", CallLog.Calls.INCOMING_TYPE, now, 12, null);
        waitForNames(activity, "Contact Cora", "Cached Carl", "Contact Cora", "Saved Sam", "+1 201-555-0199");
    }

    @Test
    public void tappingARowOpensTheDialerAndTypingFilters() throws Exception {
        fourCalls();
        HomeActivity activity = open();
        waitForNames(activity, "Cached Carl", "Contact Cora", "Saved Sam", "+1 201-555-0199");
        ((RecyclerView) activity.findViewById(R.id.listCallLogs)).getChildAt(1).findViewById(R.id.layoutName).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // The dialled number is the raw log number, not the formatted text the row shows.
        assertEquals("+12015550122", dial.getData().getSchemeSpecificPart());

        ((EditText) activity.findViewById(R.id.searchCallLogs)).setText("sam");
        waitForNames(activity, "Saved Sam");
    }
}
