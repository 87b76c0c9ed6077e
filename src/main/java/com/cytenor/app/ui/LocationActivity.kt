/*
 * The pickup search screen opened from the map's search row. Each choice is published on RxBus for
 * HomeFragment and closes the screen: the current location, picking on the map, or a typed place
 * that the Geocoder turns into a LatLng. An unknown place shows a message and stays.
 */
package com.cytenor.app.ui

import android.location.Geocoder
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.cytenor.app.R
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.apphelper.RxBus
import com.cytenor.app.util.languagehelper.LanguageHelper
import com.cytenor.app.views.CustomAppButton
import com.cytenor.app.views.MyEditText
import com.google.android.gms.maps.model.LatLng

class LocationActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {

    /**
     * Each choice is a distinct published object, two AppConfigHelper constants or a LatLng, and
     * receivers tell the choices apart by that object.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.lyCurrentLocation -> publishAndClose(AppConfigHelper.CURRENT_LOCATION_VM)
            R.id.lyPickLocation -> publishAndClose(AppConfigHelper.PICK_LOCATION_VM)
            R.id.btnSearch -> searchPlace()
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the view's own touch handling still runs.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (v?.id) {
            R.id.lyBack -> AppConfigHelper.finishActivity(this)
            R.id.iv_back_arrow -> AppConfigHelper.finishActivity(this)
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is applied before setContentView, so the layout inflates with the stored
        // locale's strings and layout direction.
        LanguageHelper().initLanguage(this, true)
        setContentView(R.layout.activity_location)
        findViewById<LinearLayout>(R.id.lyCurrentLocation).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lyPickLocation).setOnClickListener(this)
        findViewById<CustomAppButton>(R.id.btnSearch).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back_arrow).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.lyBack).setOnTouchListener(this)
        AppConfigHelper.changeBackArrow(this, findViewById(R.id.iv_back_arrow))
    }

    private fun searchPlace() {
        try {
            val place = findViewById<MyEditText>(R.id.edtPlace).text.toString()
            // With a maximum of 1 result, addresses[0] is the only candidate. The lookup runs
            // before the blank check, so blank text is still looked up.
            val addresses = Geocoder(this).getFromLocationName(place, 1)
            // No match, a null list, blank text or any exception reaches the toast, because the
            // only early return follows a publish.
            if (place.isNotBlank() && addresses != null && addresses.isNotEmpty()) {
                publishAndClose(LatLng(addresses[0].latitude, addresses[0].longitude))
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Toast.makeText(this, getString(R.string.place_not_found), Toast.LENGTH_SHORT).show()
    }

    /**
     * The publish comes before finishing, and RxBus keeps the choice as its latest event, so a
     * subscriber that attaches later still receives it.
     */
    private fun publishAndClose(choice: Any) {
        RxBus.publish(choice)
        AppConfigHelper.finishActivity(this)
    }
}
