/*
 * A bottom sheet that keeps the route and listener given to its constructor and shows the route's
 * pickup place. Confirm returns that same route object to the listener and then dismisses the
 * sheet; the lint suppression covers the fragment's non-default constructor.
 */
package com.cytenor.app.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cytenor.app.R
import com.cytenor.app.model.Route
import com.cytenor.app.views.CustomAppButton
import com.cytenor.app.views.CustomTextView

/**
 * CyteNor pickup confirmation: shows the route's pickup place; confirm hands the route to the
 * listener and closes.
 */
@SuppressLint("ValidFragment")
class ConfirmBottomSheetDialog(private val route: Route, private val listener: ConfirmBottomSheetListener) :
        BottomSheetDialogFragment() {

    interface ConfirmBottomSheetListener {
        fun onConfirmBottomClicked(route: Route)
        fun Location(lat: Double, lng: Double): Any
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_confirm_bottom_sheet, container, false)
        view.findViewById<CustomTextView>(R.id.tvPlaceFrom).text = route.placeFrom
        view.findViewById<CustomAppButton>(R.id.btnConfirm).setOnClickListener {
            // The callback runs before dismiss, so the listener acts while the sheet is still
            // shown.
            listener.onConfirmBottomClicked(route)
            dismiss()
        }
        return view
    }
}
