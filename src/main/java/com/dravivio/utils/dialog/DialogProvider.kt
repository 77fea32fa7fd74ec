package com.dravivio.utils.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import javax.inject.Inject

/** Shows the app's two-button dialogs. */
class DialogProvider @Inject constructor() {

    fun showConfirmDialog(
        context: Context,
        @StringRes title: Int,
        message: String,
        @StringRes positive: Int,
        @StringRes negative: Int,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener,
        @DrawableRes icon: Int
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setIcon(icon)
            .setPositiveButton(positive, positiveListener)
            .setNegativeButton(negative, negativeListener)
            .show()
    }

    /** The same dialog, under the name the after-call screen uses. */
    fun askYesNoQuestion(
        context: Context,
        @StringRes title: Int,
        message: String,
        @StringRes positive: Int,
        @StringRes negative: Int,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener,
        @DrawableRes icon: Int
    ) = showConfirmDialog(context, title, message, positive, negative, positiveListener, negativeListener, icon)
}
