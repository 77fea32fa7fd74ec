/*
 * Starts the app under Robolectric and checks what that start leaves in CallerIdLibraryApp's
 * static state: the API model, and the library credentials when a user is already stored in
 * preferences.
 */
package com.dravivio;

import android.content.Context;

import com.dravivio.application.App;
import com.dravivio.dagger.module.AppModule;
import com.renbero.library.CallerIdLibraryApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The library's credentials are static, so they would outlive a test's app. */
    @After
    public void forgetCredentials() {
        // Setting both to null brings back the no-user state that the first test asserts, whatever
        // order the runner picks.
        CallerIdLibraryApp.setCredentials(null, null);
    }

    @Test
    public void bootWithoutUserSetsApiModelAndNoCredentials() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getContext());
        assertNotNull(app.appComponent);
        // The search URL is read from the ApiModel that the start installed; if no model were set,
        // this line would throw instead of failing the assert.
        assertEquals("http://127.0.0.1:8089", CallerIdLibraryApp.getApiModel().getSearch());
        assertNull(CallerIdLibraryApp.getUserId());
    }

    @Test
    public void storedUserReachesLibraryCredentials() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppModule.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_USER_LOGGED_IN_MODE", "{\"id\":\"u42\",\"password\":\"pw\"}").commit();
        // Robolectric ran onCreate before this test wrote the preference, so a second onCreate is
        // what reads the stored user JSON into the library.
        app.onCreate();
        assertEquals("u42", CallerIdLibraryApp.getUserId());
        assertEquals("pw", CallerIdLibraryApp.getPassword());
    }
}
