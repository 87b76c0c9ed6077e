/*
 * Shows the trip whose ID arrives over RxBus, as TripDetailsActivity receives it; the back views
 * close the screen, and onDestroy ends the subscription.
 */
package com.cytenor.app.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.cytenor.app.R
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.apphelper.RxBus
import com.cytenor.app.util.languagehelper.LanguageHelper
import com.cytenor.app.views.CustomTextView

import io.reactivex.disposables.Disposable

class RouteTripActivity : AppCompatActivity(), View.OnTouchListener {
    /**
     * The ID stays 0 until an Int arrives on the bus.
     */
    private var tripID: Int = 0
    /**
     * This field subscribes when the activity is constructed, before onCreate. Because RxBus
     * replays its latest event at once, an Int published earlier is already in tripID when the
     * title is set. If the latest event is not an Int, such as a LatLng, tripID stays 0.
     */
    var disposable: Disposable = RxBus.subscribe {
        if (it is Int) tripID = it
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (v?.id) {
            R.id.lyBack -> AppConfigHelper.finishActivity(this)
            R.id.iv_back_arrow -> AppConfigHelper.finishActivity(this)
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper().initLanguage(this, true)
        setContentView(R.layout.activity_route_trip)
        // The title is set once, so an ID published after onCreate updates tripID but not the
        // text.
        findViewById<CustomTextView>(R.id.tvTripId).text = getString(R.string.trip_number, tripID)
        findViewById<ImageView>(R.id.iv_back_arrow).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.lyBack).setOnTouchListener(this)
        AppConfigHelper.changeBackArrow(this, findViewById(R.id.iv_back_arrow))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops this destroyed instance from receiving further events; a new instance
        // subscribes again when it is constructed.
        if (!disposable.isDisposed) disposable.dispose()
    }
}
