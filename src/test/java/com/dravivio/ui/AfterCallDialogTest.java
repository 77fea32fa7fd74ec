package com.dravivio.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.dravivio.R;
import com.dravivio.data.model.db.CallBlockModel;
import com.dravivio.data.model.others.CallInfoTransferModel;
import com.dravivio.ui.call_dialog.AfterCallDialogActivity;
import com.google.gson.Gson;
import com.renbero.library.CallerIdLibraryApp;
import com.renbero.library.model.ApiModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AfterCallDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CallInfoTransferModel caller = new CallInfoTransferModel("+4915112345678", "Erika Muster", "Germany", null);

    private ActivityController<AfterCallDialogActivity> open(CallInfoTransferModel model) {
        ActivityController<AfterCallDialogActivity> c = Robolectric.buildActivity(AfterCallDialogActivity.class,
                AfterCallDialogActivity.Companion.createIntent(app, model)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static String text(AfterCallDialogActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCallReplacedByANewIntentFetchesConfigAndNoAdFills() {
        String marker = "\"http://marker.invalid/\"";
        CallerIdLibraryApp.setApiModel(new Gson().fromJson("{base:" + marker + ",user:" + marker + ",search:" + marker
                + ",upload:" + marker + "}", ApiModel.class));
        ActivityController<AfterCallDialogActivity> c = open(caller);
        AfterCallDialogActivity a = c.get();
        assertEquals("Erika Muster", text(a, R.id.afterCallDialogFNameTxt));
        assertEquals("+4915112345678", text(a, R.id.afterCallDialogPhoneTxt));
        assertEquals("Germany", text(a, R.id.afterCallDialogCountryTxt));
        // the fetch completed and handed the config's API model to the library again
        assertEquals("http://127.0.0.1:8089", CallerIdLibraryApp.getApiModel().getSearch());
        FrameLayout ad = a.findViewById(R.id.afterCallDialogAdLayout);
        assertEquals(0, ad.getChildCount());
        assertEquals(View.GONE, ad.getVisibility());

        c.newIntent(AfterCallDialogActivity.Companion.createIntent(app, new CallInfoTransferModel("+33612345678", "Jean", "France", null)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jean", text(a, R.id.afterCallDialogFNameTxt));
        assertEquals("France", text(a, R.id.afterCallDialogCountryTxt));
    }

    @Test
    public void callAndSaveStartTheirIntents() {
        AfterCallDialogActivity a = open(caller).get();
        a.findViewById(R.id.afterCallDialogCallBtn).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.afterCallDialogCallBtn).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+4915112345678", call.getDataString());

        a.findViewById(R.id.afterCallDialogSaveBtn).performClick();
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, save.getAction());
        assertEquals("Erika Muster", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+4915112345678", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    private List<CallBlockModel> answerBlockQuestion(int button) {
        AfterCallDialogActivity a = open(caller).get();
        a.findViewById(R.id.afterCallDialogBlockBtn).performClick();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.call_block_confirmation, "4915112345678"),
                shadowOf(question).getMessage().toString());
        question.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new Select().from(CallBlockModel.class).execute();
    }

    @Test
    public void blockYesSavesTheNumberAndToasts() {
        caller.setPhoto("http://127.0.0.1:8089/photos/lena-fischer.png");
        List<CallBlockModel> saved = answerBlockQuestion(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, saved.size());
        assertEquals("4915112345678", saved.get(0).getBlockedNumber());
        assertEquals("Erika Muster", saved.get(0).getName());
        assertNull(saved.get(0).getLocationPrefix());
        assertEquals(app.getString(R.string.block_add_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockNoSavesNothing() {
        assertEquals(0, answerBlockQuestion(DialogInterface.BUTTON_NEGATIVE).size());
        assertNull(ShadowToast.getLatestToast());
    }
}
