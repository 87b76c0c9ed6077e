/*
 * Bottom sheet that inflates the photo-source layout and turns a tap on either row into one call
 * of MediaBottomSheetListener.onBottomClicked, after the sheet is dismissed. The listener comes in
 * through the constructor and is held for the sheet's life.
 */
package com.trabiza.app.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cytenor.app.R
import com.cytenor.app.util.apphelper.AppConfigHelper

/**
 * CyteNor photo source sheet: the camera row and the gallery row hand their request code to the
 * listener and close the sheet.
 */
@SuppressLint("ValidFragment")
class MediaBottomSheetDialog(private val listener: MediaBottomSheetListener) : BottomSheetDialogFragment() {

    /**
     * The chosen source arrives as the value of AppConfigHelper.CAMERA_PERMISSION_REQUEST_CODE or
     * EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE, so the caller tells camera from gallery by
     * comparing against those constants.
     */
    interface MediaBottomSheetListener {
        fun onBottomClicked(media: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_media_bottom_sheet, container, false)
        view.findViewById<LinearLayout>(R.id.lyCamera).setOnClickListener {
            dismiss()
            listener.onBottomClicked(AppConfigHelper.CAMERA_PERMISSION_REQUEST_CODE)
        }
        view.findViewById<LinearLayout>(R.id.lyGallery).setOnClickListener {
            dismiss()
            listener.onBottomClicked(AppConfigHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)
        }
        return view
    }
}
