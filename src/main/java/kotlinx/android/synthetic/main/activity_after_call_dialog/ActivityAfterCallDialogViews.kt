// Stands in for the kotlin-android-extensions synthetic views of layout activity_after_call_dialog.
package kotlinx.android.synthetic.main.activity_after_call_dialog

import android.app.Activity
import android.widget.FrameLayout
import com.dravivio.R

/**
 * Looks the view up on every access. It throws if the current layout has no such view.
 */
val Activity.afterCallDialogAdLayout: FrameLayout get() = findViewById(R.id.afterCallDialogAdLayout)
