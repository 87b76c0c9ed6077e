/*
 * Shows a list of trips in a RecyclerView through ReservationAdapter, with this fragment as the
 * adapter's click listener. When a trip is clicked, the fragment publishes 1 on RxBus and then
 * opens TripDetailsActivity. The list uses a custom vertical layout manager whose smooth scroll
 * takes its direction from AppConfigHelper and its speed from the screen size. Errors during setup
 * or navigation are printed and swallowed.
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

class UnCompleteTripFragment : Fragment(), OnTripClickListener {


    /**
     * The RxBus event goes out before the activity starts. activity!! throws if the fragment is
     * detached, and the catch below absorbs that.
     */
    override fun onTripDetails(trip: Trip) {

        try {
            RxBus.publish(1)
            AppConfigHelper.gotoActivity(activity!!, TripDetailsActivity::class.java, false)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Assigned in initViews and read later by the smooth scroller, so a scroll must not start
     * before initViews has run.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_un_complete_reserve, container, false)

        initViews(view)

        return view
    }

    private fun initViews(view: View) {
        try {
            // Turns off nested scrolling, so the list does not pass scroll events on to a
            // scrolling parent.
            ViewCompat.setNestedScrollingEnabled(view.findViewById<RecyclerView>(R.id.rvReservation), false)
            val pbarLoad = view.findViewById<ProgressBar>(R.id.pbarLoad)
            // The progress bar is hidden at once because the adapter is attached in the same call.
            pbarLoad.visibility = View.GONE
            // Vertical layout manager whose smooth scroll heads straight toward the target position
            linearLayoutManager = object : LinearLayoutManager(activity,
                    LinearLayoutManager.VERTICAL, false) {
                override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {

                    val smoothScroller = object : LinearSmoothScroller(activity) {

                        // Only the sign of the y value matters to LinearSmoothScroller, which uses
                        // it to head toward a target that is not yet laid out. x is 0 because the
                        // list scrolls vertically.
                        override fun computeScrollVectorForPosition(targetPosition: Int): PointF {
                            val currentDistanceToPosition = AppConfigHelper.calculateCurrentDistanceToPosition(linearLayoutManager, targetPosition)
                            return PointF(0f, currentDistanceToPosition.toFloat())
                        }

                        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                            // The result is milliseconds per pixel. For example, a width of 1080
                            // px and a height of 1920 treated as dp at density 3 (5760 px) give
                            // 1080/5760 = 0.1875 ms per pixel.
                            return displayMetrics.widthPixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    displayMetrics.heightPixels.toFloat(), displayMetrics)
                        }
                    }

                    // The target position has to be set before startSmoothScroll, which scrolls
                    // toward it.
                    smoothScroller.targetPosition = position
                    startSmoothScroll(smoothScroller)
                }
            }
            view.findViewById<RecyclerView>(R.id.rvReservation).layoutManager = linearLayoutManager

            // Passing this makes row clicks in the adapter call onTripDetails.
            view.findViewById<RecyclerView>(R.id.rvReservation).adapter = ReservationAdapter(Trip(), activity!!, this)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }


}
