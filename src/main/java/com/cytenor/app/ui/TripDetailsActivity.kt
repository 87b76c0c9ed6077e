/*
 * Shows a trip's details screen whose trip ID arrives over RxBus rather than through the launching
 * intent. The subscription is made when the instance is built, before onCreate, so any Int
 * published while the instance exists overwrites tripID. The Show button publishes that ID again
 * and opens RouteTripActivity, the back views close the screen, and onDestroy ends the
 * subscription.
 */
package com.cytenor.app.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View

import com.cytenor.app.R
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.apphelper.RxBus
import com.cytenor.app.util.languagehelper.LanguageHelper

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_reservation_details.*

class TripDetailsActivity:AppCompatActivity(),View.OnTouchListener, View.OnClickListener {
    // Stays 0 until an Int arrives on the bus; events of any other type are ignored.
    private var  tripID:Int=0
    var disposable: Disposable = RxBus.subscribe {
        try {
            if (it is Int)
                tripID = it
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnStart->{}
            R.id.btnShow->
                try {
                    // Publishing before starting RouteTripActivity puts the current ID on the same
                    // bus the next screen can read; if no Int ever arrived, 0 is sent.
                    RxBus.publish(tripID)
                    AppConfigHelper.gotoActivity(this,RouteTripActivity::class.java,false)
                }catch (e:Exception){
                    e.printStackTrace()
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Disposing stops the bus callback from writing tripID on a destroyed activity and
            // drops the subscription's hold on it.
            if (!disposable.isDisposed) disposable.dispose()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when(v?.id){
            R.id.lyBack->
            AppConfigHelper.finishActivity(this)
            R.id.iv_back_arrow->
                AppConfigHelper.finishActivity(this)

        }
        // Returning false leaves the touch unconsumed, so the view's normal handling still runs.
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView so whatever it sets applies before the layout is inflated.
        LanguageHelper().initLanguage(this, true)
        setContentView(R.layout.activity_reservation_details)

        initViews()
    }

    fun initViews() {
        try {
            lyLogo.visibility= View.GONE
            toolbar.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            iv_back_arrow.setOnTouchListener(this)
            lyBack.setOnTouchListener(this)
            btnStart.setOnClickListener(this)
            btnShow.setOnClickListener(this)
            AppConfigHelper.changeBackArrow(this,iv_back_arrow)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
