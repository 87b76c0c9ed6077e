/*
 * A dialog fragment with two password fields: newInstance stores the listener in a field, and
 * onCreateView wires the button to read both fields when it is tapped.
 */
package com.cytenor.app.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cytenor.app.R
import com.cytenor.app.views.CustomAppButton
import com.cytenor.app.views.MyEditText

/**
 * CyteNor change password dialog: its button hands the new and the old password to the listener
 * and closes.
 */
class ChangePasswordDialog : DialogFragment() {

    interface OnClickChangePasswordListner {
        fun onChangePasswordClicked(newPassword: String, oldPassword: String)
    }

    /**
     * The listener is null when the fragment is built without newInstance, as happens when the
     * system re-creates it; the safe call then skips the callback and the dialog still closes.
     */
    private var listener: OnClickChangePasswordListner? = null

    companion object {
        fun newInstance(listener: OnClickChangePasswordListner): ChangePasswordDialog {
            val dialog = ChangePasswordDialog()
            dialog.listener = listener
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_change_password, container, false)
        view.findViewById<CustomAppButton>(R.id.btnChangePassword).setOnClickListener {
            // Both fields are read at tap time and passed untrimmed, new password first, in the
            // order the interface declares.
            listener?.onChangePasswordClicked(view.findViewById<MyEditText>(R.id.edtNewPassword).text.toString(),
                    view.findViewById<MyEditText>(R.id.edtOldPassword).text.toString())
            dismiss()
        }
        return view
    }
}
