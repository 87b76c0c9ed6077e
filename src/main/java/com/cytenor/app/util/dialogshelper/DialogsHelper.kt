/*
 * The dialogs are built and configured but not shown, so callers must call show(); getAlert never
 * returns null.
 */
package com.cytenor.app.util.dialogshelper

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

/**
 * CyteNor dialogs shared by the screens.
 */
object DialogsHelper {

    fun getProgressDialog(context: Context, message: String, cancelable: Boolean,
                          cancelableOnTouchOutside: Boolean): ProgressDialog {
        val dialog = ProgressDialog(context)
        dialog.setMessage(message)
        dialog.setCancelable(cancelable)
        // Dialog.setCanceledOnTouchOutside(true) also turns cancelable back on, so
        // cancelable=false with cancelableOnTouchOutside=true still lets the dialog be cancelled.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside)
        return dialog
    }

    // A blank button text leaves that button out.
    fun getAlert(context: Context, title: String, message: String, positive: String, negative: String,
                 positiveListener: DialogInterface.OnClickListener?,
                 negativeListener: DialogInterface.OnClickListener?): AlertDialog? {
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message)
        if (positive.isNotBlank()) builder.setPositiveButton(positive, positiveListener)
        if (negative.isNotBlank()) builder.setNegativeButton(negative, negativeListener)
        return builder.create()
    }
}
