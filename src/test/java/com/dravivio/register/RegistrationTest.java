/*
 * Tests RegistrationActivity under Robolectric against the in-process StubServer: one test accepts
 * the terms and expects registration to finish into HomeActivity and later starts to skip straight
 * there, one checks the terms link and the toasts for unchecked terms and no network, and one sets
 * the stub's next secret before accepting and expects an error dialog. setUp starts the server and
 * fixes the device's ANDROID_ID before each test; accept is the shared path that ticks the box,
 * taps accept and polls until the progress dialog gives way.
 */
package com.dravivio.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravivio.R;
import com.dravivio.home.ui.HomeActivity;
import com.dravivio.register.model.User;
import com.dravivio.register.ui.RegistrationActivity;
import com.dravivio.stubserver.StubServer;
import com.dravivio.utils.OpenURLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // A fixed ANDROID_ID so every test runs with the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private RegistrationActivity start() {
        return Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    private RegistrationActivity accept() throws InterruptedException {
        RegistrationActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.check_terms_condition)).setChecked(true);
        activity.findViewById(R.id.btnAcceptConditions).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Tapping accept with the box ticked must show a progress dialog at once, before any
        // server reply.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Polls up to 200 rounds of 50 ms, about 10 seconds: the real sleep lets the request's
        // thread run and idle delivers its posted result; it stops when the activity finishes or a
        // newer dialog replaces the progress one.
        for (int i = 0; i < 200 && !activity.isFinishing() && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String next(RegistrationActivity activity) {
        // Throws if the activity started nothing, so a call doubles as a check that a start
        // happened.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void acceptRegistersThenLaterStartsGoStraightHome() throws Exception {
        RegistrationActivity activity = accept();
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(HomeActivity.class.getName(), next(activity));
        // The getBoolean default is true, so this passes only if registration stored false under
        // that key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("REQ_RE_REGISTERATION", true));

        RegistrationActivity second = start();
        // The stored registration makes a new RegistrationActivity finish during setup and go to
        // HomeActivity without any tap.
        assertTrue(second.isFinishing());
        assertEquals(HomeActivity.class.getName(), next(second));
    }

    @Test
    public void termsLinkUncheckedAndOffline() {
        RegistrationActivity activity = start();
        activity.findViewById(R.id.txtIagree).performClick();
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenURLActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(app.getString(R.string.terms_of_use), terms.getStringExtra("KEY_TITLE"));
        activity.findViewById(R.id.btnAcceptConditions).performClick();
        assertEquals(app.getString(R.string.ask_accept_tnc), ShadowToast.getTextOfLatestToast());

        // A null active network is what the activity is expected to treat as offline, giving the
        // no_internet toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((CheckBox) activity.findViewById(R.id.check_terms_condition)).setChecked(true);
        activity.findViewById(R.id.btnAcceptConditions).performClick();
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongSecretIsRejected() throws Exception {
        // Sets, on the stub server, the secret used by the next registration; the rest of this
        // test expects that registration to be refused.
        HttpURLConnection next = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + "/users/next-secret").openConnection();
        next.setDoOutput(true);
        next.getOutputStream().write("secret=00000000".getBytes());
        assertEquals(200, next.getResponseCode());
        RegistrationActivity activity = accept();
        assertFalse(activity.isFinishing());
        // After the refusal no identity is stored and the dialog shows the generic error message.
        assertNull(User.getIdentity());
        assertEquals(app.getString(R.string.some_error_occurred), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }
}
