package com.dravivio.utils.dialog.input_number

import android.app.Dialog
import com.dravivio.data.model.others.InputDialogModel

/** Implemented by the activity that shows InputNumberDialog. */
interface InputNumberCallback {
    /**
     * Called with the dialog still showing; the implementer dismisses it once the number is
     * accepted.
     */
    fun onNumberEntered(dialog: Dialog, inputDialogModel: InputDialogModel)
}
