package com.dravivio.home.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.application.RemoteConfigManager;
import com.dravivio.calllogs.ui.CallLogsFragment;

/**
 * The app's main screen (the Kotlin generation's MainActivity too): the call log.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (App.remoteConfigInfo == null) {
            // the call log's photos need the image base URL of the remote config
            new RemoteConfigManager().init(App.getContext());
        }
        // After recreation the fragment manager restores the fragment itself. Adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // commitNow attaches the fragment before onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.homeContainer, new CallLogsFragment())
                    .commitNow();
        }
    }
}
