package com.dravivio.home.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivio.R;
import com.dravivio.calllogs.ui.CallLogsFragment;

/**
 * The app's main screen (the Kotlin generation's MainActivity too): the call log.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.homeContainer, new CallLogsFragment())
                    .commitNow();
        }
    }
}
