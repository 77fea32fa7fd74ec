/*
 * Hosts the invite screen and hands its setup and back presses to an InviteActivityDelegateImpl
 * built from the launch intent's extras.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.os.Bundle;

import com.digits.sdk.android.internal.Beta;

@Beta(Beta.Feature.Invites)
public class InviteActivity extends Activity {
    InviteActivityDelegate delegate;

    @Override
    public void onBackPressed() {
        delegate.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getIntent().getIntExtra("THEME_RESOURCE_ID", R.style.Digits_default));
        // Uses an empty Bundle when the intent has no extras, so the delegate never receives null.
        delegate = new InviteActivityDelegateImpl(this, getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        delegate.init();
    }
}
