package com.dravivio.ui

import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.dravivio.DraviVio
import com.dravivio.R
import com.dravivio.home.ui.HomeActivity
import com.dravivio.host.Device
import com.dravivio.stubserver.StubServer
import com.dravivio.ui.permission.PermissionActivity
import com.dravivio.ui.register.RegisterActivity
import com.dravivio.utils.SessionManager
import com.google.gson.Gson
import com.renbero.library.CallerIdLibraryApp
import com.renbero.library.model.ApiModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    private val app = RuntimeEnvironment.getApplication() as DraviVio

    /** The library's credentials are static, so they would outlive this test's app. */
    @After
    fun forgetCredentials() = CallerIdLibraryApp.setCredentials(null, null)

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun register(): RegisterActivity {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnRegister).performClick()
        return activity
    }

    @Test
    fun registeringStoresTheUserAndOpensThePermissionScreenThenHome() {
        StubServer.ensureStarted()
        val activity = register()
        waitFor { activity.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        assertNull(ShadowToast.getTextOfLatestToast())
        val terms = activity.findViewById<TextView>(R.id.termsCondition).text as Spanned
        assertEquals("http://api.app.example/terms", terms.getSpans(0, terms.length, URLSpan::class.java).single().url)
        val user = SessionManager.getUser(app)!!
        assertEquals(user.id, CallerIdLibraryApp.getUserId())
        assertEquals(user.password, CallerIdLibraryApp.getPassword())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, next.component!!.className)

        Device.grantAll(app)
        val permission = Robolectric.buildActivity(PermissionActivity::class.java, next).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(permission).nextStartedActivity.component!!.className)
        assertTrue(permission.isFinishing)
    }

    @Test
    fun serverErrorShowsTheErrorToastAndStays() {
        CallerIdLibraryApp.setApiModel(Gson().fromJson("{\"user\":\"http://127.0.0.1:1\",\"base\":\"http://127.0.0.1:1\","
                + "\"search\":\"http://127.0.0.1:1\",\"upload\":\"http://127.0.0.1:1\"}", ApiModel::class.java))
        val activity = register()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.some_error_occurred), ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
        assertNull(SessionManager.getUser(app))
    }
}
