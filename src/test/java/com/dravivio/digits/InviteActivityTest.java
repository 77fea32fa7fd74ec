/*
 * Robolectric tests of the Digits invite screen over the in-memory contacts from Device: the list
 * of contacts with numbers, filtering by typed text, and the share chooser and activity result
 * that an Invite tap produces. Each test opens InviteActivity through open, which runs the looper
 * until the list has rows; typing and clicks are followed by settle so that background loaders can
 * finish and post back. Started activities are read from the application's shadow through
 * startedWith, which consumes them until one has the wanted action.
 */
package com.dravivio.digits;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.digits.sdk.android.Digits;
import com.digits.sdk.android.InviteActivity;
import com.digits.sdk.android.R;
import com.digits.sdk.android.models.Invite;
import com.dravivio.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        Device.install();
        // Three contacts; only Alice has an e-mail address, which the invite test expects to find
        // in the chooser's e-mail option.
        Device.addContact(app, "Alice Example", "+14155550101", "alice@example.com");
        Device.addContact(app, "Bob Example", "+14155550102", null);
        Device.addContact(app, "Bonnie 100%", "+14155550103", null);
    }

    @Test
    public void listsContactsWithNumbersAndFiltersByTypedName() {
        Activity activity = open(new Intent(app, InviteActivity.class));
        assertEquals(List.of("Alice Example +14155550101", "Bob Example +14155550102", "Bonnie 100% +14155550103"),
                rows(activity));

        // "Bo" matches Bob and Bonnie but not Alice; clearing the text brings all three back.
        type(activity, "Bo");
        assertEquals(List.of("Bob Example +14155550102", "Bonnie 100% +14155550103"), rows(activity));
        type(activity, "");
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void inviteStartsSmsShareWithEmailChoiceAndComesBackInResult() {
        Activity activity = open(new Intent(app, InviteActivity.class));
        ListView list = activity.findViewById(R.id.dgts__invites_list);
        TextView button = list.getChildAt(0).findViewById(R.id.dgts__action);
        assertEquals("+ Invite", button.getText().toString());

        // The click relabels the row and starts a chooser; settle waits until something has been
        // started.
        button.performClick();
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        button = list.getChildAt(0).findViewById(R.id.dgts__action);
        assertEquals("+ Invited", button.getText().toString());

        Intent chooser = startedWith(Intent.ACTION_CHOOSER);
        // Nothing else may remain started beyond what startedWith consumed.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals("Invite to DraviVio", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sms:+14155550101", sms.getDataString());
        assertEquals("Join me on DraviVio! https://play.google.com/store/apps/details?id=com.dravivio",
                sms.getStringExtra("sms_body"));
        // The e-mail option is the chooser's first initial intent, addressed to Alice and carrying
        // the same text as the SMS.
        Intent email = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("alice@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(sms.getStringExtra("sms_body"), email.getStringExtra(Intent.EXTRA_TEXT));

        // Going back finishes the activity with RESULT_OK and the invites made, compared by
        // equality against one pending Invite for the clicked number.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Invite> invites = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Digits.EXTRA_INVITES);
        assertEquals(List.of(new Invite(null, "+14155550101", Invite.Status.PENDING)), invites);
    }

    @Test
    public void twoInvitesPendingThroughGarbageCollectionEachOpenTheChooser() {
        ListView list = open(new Intent(app, InviteActivity.class)).findViewById(R.id.dgts__invites_list);
        // Both invites are clicked before either chooser has started, and a collection then runs,
        // so both pending starts have to outlast it.
        list.getChildAt(0).findViewById(R.id.dgts__action).performClick();
        list.getChildAt(1).findViewById(R.id.dgts__action).performClick();
        System.gc();
        // A condition that is never true makes settle run the looper for its full second.
        settle(() -> false);
        // getNextStartedActivity returns the chooser of the second click before that of the first.
        for (String number : List.of("+14155550102", "+14155550101")) { // the latest first
            Intent sms = startedWith(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("sms:" + number, sms.getDataString());
        }
    }

    private Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        // settle does not fail by itself, so a list that never loads shows up in the assertions on
        // rows that follow.
        settle(() -> !rows(activity).isEmpty());
        return activity;
    }

    private void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.dgts__contacts_filter_edit_text)).setText(text);
        // Runs the looper for a full second so the filtered reload has time to finish.
        settle(() -> false);
    }

    /** The names and numbers the list shows. */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.dgts__invites_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.dgts__invite_display_name)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.dgts__invite_phone_number)).getText());
        }
        return rows;
    }

    private Intent startedWith(String action) {
        Intent started;
        // Removes started activities until one has the wanted action, dropping any before it;
        // fails if none has it.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (action.equals(started.getAction())) {
                return started;
            }
        }
        throw new AssertionError("nothing started with " + action);
    }

    /** Runs the main looper while the loaders work in the background, until done or a second has passed. */
    private static void settle(BooleanSupplier done) {
        // Checks after each idle, sleeps 20 ms between rounds, and returns quietly after one
        // second whether or not done ever held.
        long end = System.currentTimeMillis() + 1000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
