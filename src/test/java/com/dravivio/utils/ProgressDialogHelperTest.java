package com.dravivio.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogHelperTest {
    @Test
    public void showsOverTheActivityUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialogHelper helper = new ProgressDialogHelper(activity, "Please wait", "Creating user");
        helper.showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        helper.dismissDialog();
        assertFalse(dialog.isShowing());
    }
}
