package com.dravivio.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenURLActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the page; returns its title and the URL its WebView loaded. */
    private String[] open(String title, String url) {
        Intent intent = new Intent(app, OpenURLActivity.class).putExtra("KEY_TITLE", title).putExtra("KEY_URL", url);
        OpenURLActivity activity = Robolectric.buildActivity(OpenURLActivity.class, intent).setup().get();
        return new String[]{((TextView) activity.findViewById(R.id.txtTitle)).getText().toString(),
                shadowOf((WebView) activity.findViewById(R.id.wvContactUs)).getLastLoadedUrl()};
    }

    @Test
    public void loadsTheUrlUnderItsTitleWithAProgressDialog() {
        assertArrayEquals(new String[]{"Terms of use", "http://127.0.0.1:8089/terms"}, open("Terms of use", "http://127.0.0.1:8089/terms"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noTitleShowsAppNameAndNonHttpUrlShowsTitleOnly() {
        assertArrayEquals(new String[]{app.getString(R.string.app_name), null}, open(null, "file:///etc/terms"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsToastAndLoadsNothing() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertArrayEquals(new String[]{"Terms", null}, open("Terms", "https://example.org/terms"));
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
