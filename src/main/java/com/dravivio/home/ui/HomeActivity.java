package com.dravivio.home.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen (filled by the issue "Home screen: the call log").
 */
public class HomeActivity extends AppCompatActivity {
}
