/*
 * Sets up a screen that lists reservations in a vertical RecyclerView. onCreateView inflates the
 * layout and passes it to initViews, which turns off nested scrolling, hides the progress bar, and
 * installs a layout manager and an adapter. When that layout manager smooth-scrolls, it asks
 * AppConfigHelper for the vertical distance to the target row. onTripDetails publishes 1 on RxBus
 * and then opens TripDetailsActivity.
 */
package com.cytenor.app.fragment

import android.graphics.PointF
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.cytenor.app.OnTripClickListener
import com.cytenor.app.R
import com.cytenor.app.adapter.ReservationAdapter
import com.cytenor.app.model.Trip
import com.cytenor.app.ui.TripDetailsActivity
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.apphelper.RxBus

class CompleteTripFragment: Fragment(), OnTripClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val objView = inflater.inflate(R.layout.fragment_complete_reserve,container,false)
        initViews(objView)
        return objView
    }

    /**
     * Assigned only in initViews and read back inside the smooth scroller, so initViews must
     * succeed before any smooth scroll starts.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager

    private fun initViews(view: View) {
        // Any exception during setup is printed and swallowed, so onCreateView still returns the
        // view, possibly only partly configured.
        try {
            ViewCompat.setNestedScrollingEnabled(view.findViewById<RecyclerView>(R.id.rvReservation), false)
            view.findViewById<ProgressBar>(R.id.pbarLoad).visibility = View.GONE

            // Vertical layout manager whose smooth scroll uses a custom vector and speed
            linearLayoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
                override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
                    val smoothScroller = object : LinearSmoothScroller(activity) {
                        override fun computeScrollVectorForPosition(targetPosition: Int): PointF {
                            // Only the y component is set, so the sign of dy alone decides whether
                            // the scroll goes up or down.
                            val dy = AppConfigHelper.calculateCurrentDistanceToPosition(linearLayoutManager, targetPosition)
                            return PointF(0f, dy.toFloat())
                        }

                        // The result is milliseconds per pixel: with width 1080 px, height 1920
                        // and density 3, 1080 / 5760 gives 0.1875.
                        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                            return displayMetrics.widthPixels /
                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, displayMetrics.heightPixels.toFloat(),
                                            displayMetrics)
                        }
                    }
                    smoothScroller.targetPosition = position
                    startSmoothScroll(smoothScroller)
                }
            }
            view.findViewById<RecyclerView>(R.id.rvReservation).layoutManager = linearLayoutManager
            // The adapter starts from an empty Trip and receives this fragment as its
            // OnTripClickListener.
            view.findViewById<RecyclerView>(R.id.rvReservation).adapter = ReservationAdapter(Trip(),this.activity!!,this)

        }catch (e:Exception){e.printStackTrace()}
    }

    override fun onTripDetails(trip: Trip) {
        try {
            // The bus event is sent before the details activity is started.
            RxBus.publish(1)
            AppConfigHelper.gotoActivity(this.activity!!, TripDetailsActivity::class.java, false)
        }catch (e:Exception){e.printStackTrace()}
    }
}
