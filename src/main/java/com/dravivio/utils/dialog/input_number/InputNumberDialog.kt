package com.dravivio.utils.dialog.input_number

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dravivio.R
import com.dravivio.data.model.others.InputDialogModel

/**
 * Asks for a phone number and reports it to its host activity (an InputNumberCallback). An empty
 * number is refused: the dialog stays open with an error on the field.
 */
class InputNumberDialog : DialogFragment() {

    companion object {
        /**
         * Tag under which show(fm) adds the fragment, so the manager can find it again.
         */
        private const val TAG = "InputNumberDialog"

        fun newInstance(): InputNumberDialog = InputNumberDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Null parent: there is no container when the view is inflated, and setView attaches it to
        // the dialog.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_input_number, null)
        val input = view.findViewById<EditText>(R.id.edtInputNumber)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.call_block_input_title)
            .setView(view)
            .setPositiveButton(R.string.call_block_input_ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // The positive button is wired after show so that a refused number keeps the dialog open.
        dialog.setOnShowListener {
            // The host activity must implement InputNumberCallback, or accepting a number throws
            // ClassCastException. This listener never dismisses the dialog itself.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Trimmed, so a field holding only spaces counts as empty.
                val number = input.text.toString().trim()
                if (number.isEmpty()) {
                    // The dialog stays open and shows the error on the field itself.
                    input.error = getString(R.string.call_block_input_empty)
                } else {
                    (activity as InputNumberCallback).onNumberEntered(dialog, InputDialogModel(number))
                }
            }
        }
        return dialog
    }

    fun show(fm: FragmentManager) {
        show(fm, TAG)
    }
}
