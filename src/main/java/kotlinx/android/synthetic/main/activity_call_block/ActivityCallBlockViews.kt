/*
 * Gives an Activity typed getters for the views of layout activity_call_block. Each getter calls
 * findViewById on every read, so nothing is cached, and reading one before setContentView finds no
 * view. The floating buttons are typed only as View, and the menu is typed as FloatingActionsMenu.
 */
package kotlinx.android.synthetic.main.activity_call_block

import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.dravivio.R
import com.getbase.floatingactionbutton.FloatingActionsMenu

// The views of layout activity_call_block, as the Kotlin Android Extensions plugin would expose them.

val Activity.btnBackSettings: ImageButton get() = findViewById(R.id.btnBackSettings)

val Activity.fabAddFromContacts: View get() = findViewById(R.id.fabAddFromContacts)

val Activity.fabAddFromCountryList: View get() = findViewById(R.id.fabAddFromCountryList)

val Activity.fabAddManual: View get() = findViewById(R.id.fabAddManual)

val Activity.multiple_actions_block: FloatingActionsMenu get() = findViewById(R.id.multiple_actions_block)

val Activity.txtNoRecordInfo: TextView get() = findViewById(R.id.txtNoRecordInfo)
