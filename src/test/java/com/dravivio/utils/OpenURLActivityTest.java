package com.dravivio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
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

    private OpenURLActivity open(String title, String url) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, OpenURLActivity.class).putExtra("KEY_TITLE", title).putExtra("KEY_URL", url);
        return Robolectric.buildActivity(OpenURLActivity.class, intent).setup().get();
    }

    private String title(OpenURLActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    private String loadedUrl(OpenURLActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wvContactUs)).getLastLoadedUrl();
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        OpenURLActivity activity = open("Terms of use", "http://127.0.0.1:8089/terms");
        assertEquals("Terms of use", title(activity));
        assertEquals("http://127.0.0.1:8089/terms", loadedUrl(activity));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noTitleShowsAppNameAndNonHttpUrlShowsTitleOnly() {
        OpenURLActivity activity = open(null, "file:///etc/passwd");
        assertEquals(activity.getString(R.string.app_name), title(activity));
        assertNull(loadedUrl(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsToastAndLoadsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OpenURLActivity activity = open("Terms", "https://example.org/terms");
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(loadedUrl(activity));
    }
}
