package com.dravivio.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.activeandroid.query.Select
import com.dravivio.R
import com.dravivio.data.model.db.CallBlockModel
import com.dravivio.host.Device
import com.dravivio.ui.block.CallBlockActivity
import com.dravivio.ui.block.CallBlockType
import com.getbase.floatingactionbutton.FloatingActionsMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CallBlockActivityTest {
    private lateinit var activity: CallBlockActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(CallBlockActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun stored() = Select().from(CallBlockModel::class.java).execute<CallBlockModel>()

    private fun shown() = activity.findViewById<RecyclerView>(R.id.listCallBlock).adapter!!.itemCount

    private fun noRecordsShown() = activity.findViewById<View>(R.id.txtNoRecordInfo).visibility == View.VISIBLE

    /** Answers the confirmation; returns its message. */
    private fun confirm(yes: Boolean): String {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message.toString()
        dialog.getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        return message
    }

    private fun enterNumber(number: String) {
        val menu = activity.findViewById<FloatingActionsMenu>(R.id.multiple_actions_block)
        tap(R.id.fab_expand_menu_button)
        assertTrue(menu.isExpanded)
        tap(R.id.fabAddManual)
        assertFalse(menu.isExpanded)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val input = dialog.findViewById<EditText>(R.id.edtInputNumber)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(dialog.isShowing)
        assertNotNull(input.error)
        input.setText(number)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun typedNumberIsConfirmedSavedAndListed() {
        assertTrue(noRecordsShown())
        enterNumber("+1 555-0100")
        assertEquals("Block calls from +15550100?", confirm(true))
        assertEquals(listOf("+15550100"), stored().map { it.blockedNumber })
        assertEquals(1, shown())
        assertTrue(!noRecordsShown())
    }

    @Test
    fun answeringNoSavesNothing() {
        enterNumber("+1 555-0100")
        confirm(false)
        assertTrue(stored().isEmpty())
        assertEquals(0, shown())
        assertTrue(noRecordsShown())
    }

    @Test
    fun pickedContactIsConfirmedAndSaved() {
        Device.install()
        val contact = Device.addContact(RuntimeEnvironment.getApplication(), "Ann Lee", "+44 20 7946 0000", null)
        tap(R.id.fab_expand_menu_button)
        tap(R.id.fabAddFromContacts)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)))
        idle()
        assertEquals("Block calls from +442079460000?", confirm(true))
        val saved = stored().single()
        assertEquals("Ann Lee", saved.name)
        assertTrue(saved.addedFromContact)
        assertEquals(1, shown())
    }

    @Test
    fun countryIsSavedWithItsDialCode() {
        tap(R.id.fab_expand_menu_button)
        tap(R.id.fabAddFromCountryList)
        val picker = (activity.supportFragmentManager.findFragmentByTag("CountryDialog") as DialogFragment).dialog!!
        picker.findViewById<EditText>(R.id.edtCountrySearch).setText("Germany")
        val countries = picker.findViewById<ListView>(R.id.listCountries)
        assertEquals(1, countries.adapter.count)
        countries.adapter.getView(0, null, countries).performClick()
        idle()
        assertEquals("Block all calls from Germany (+49)?", confirm(true))
        val saved = stored().single()
        assertEquals(CallBlockType.COUNTRY.code, saved.type)
        assertEquals("+49", saved.blockedNumber)
        assertEquals("DE", saved.country_code)
        assertEquals(1, shown())
    }
}
