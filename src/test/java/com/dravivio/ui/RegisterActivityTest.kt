package com.dravivio.ui

import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.dravivio.BR
import com.dravivio.DraviVio
import com.dravivio.R
import com.dravivio.data.DataManager
import com.dravivio.databinding.ActivityRegistrationBinding
import com.dravivio.home.ui.HomeActivity
import com.dravivio.host.Device
import com.dravivio.stubserver.StubServer
import com.dravivio.ui.base.BaseActivity
import com.dravivio.ui.permission.PermissionActivity
import com.dravivio.ui.register.RegisterActivity
import com.dravivio.ui.register.RegisterNavigator
import com.dravivio.ui.register.RegisterViewModel
import com.dravivio.utils.SessionManager
import com.google.gson.Gson
import com.renbero.library.CallerIdLibraryApp
import com.renbero.library.model.ApiModel
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector_Factory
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
import java.lang.reflect.Proxy
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    private val app = RuntimeEnvironment.getApplication() as DraviVio

    /** The library's credentials are static, so they would outlive this test's app. */
    @After
    fun forgetCredentials() = CallerIdLibraryApp.setCredentials(null, null)

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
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
        waitFor { activity.isFinishing }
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

    /** Records the order in which BaseActivity injects, reads the view model and binds. */
    class ProbeActivity : BaseActivity<ActivityRegistrationBinding, RegisterViewModel>(), RegisterNavigator {
        val events = mutableListOf<String>()
        private val vm = RegisterViewModel(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DataManager::class.java)) { _, _, _ -> null } as DataManager)
        override val bindingVariable = BR.viewModel
        override val layoutId = R.layout.activity_registration
        override val viewModel: RegisterViewModel
            get() = vm.also { events += "viewModel read" }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val binding = viewDataBinding
            events += if (binding != null && getViewDataBinding() === binding && performDataBinding() === binding) "bound" else "unbound"
            vm.setNavigator(this)
        }

        override fun handleError(throwable: Throwable) {}
        override fun onRegisterClick() { events += "register click" }
        override fun openUserRegistered() {}
    }

    @Test
    fun baseActivityInjectsThenReadsTheViewModelOnceAndBindsBeforeOnCreateGoesOn() {
        app.androidInjector = DispatchingAndroidInjector_Factory.newInstance(
            mapOf<Class<*>, Provider<AndroidInjector.Factory<*>>>(ProbeActivity::class.java to Provider {
                AndroidInjector.Factory<ProbeActivity> { AndroidInjector<ProbeActivity> { it.events += "injected" } }
            }), emptyMap())
        val probe = Robolectric.buildActivity(ProbeActivity::class.java).setup().get()
        probe.findViewById<View>(R.id.btnRegister).performClick()
        assertEquals(listOf("injected", "viewModel read", "bound", "register click"), probe.events)
    }
}
