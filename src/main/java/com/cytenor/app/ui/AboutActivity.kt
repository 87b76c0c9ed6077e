/*
 * Shows the About screen in the stored language and lets the user leave through the back arrow or
 * the layout around it; both views get the same touch listener, which routes to the shared finish
 * helper.
 */
package com.cytenor.app.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.cytenor.app.R
import com.cytenor.app.network.Network
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.languagehelper.LanguageHelper

class AboutActivity : AppCompatActivity(), View.OnTouchListener {
    /**
     * Returns false, so the event is not consumed and the view's own touch handling still runs.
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
        // Runs before setContentView, so the layout is inflated only after the language setup.
        LanguageHelper().initLanguage(this, true)


        setContentView(R.layout.activity_about)
        initViews()

        Network.isOnline(this)

    }

    fun initViews() {
        // Any failure looking up or wiring the views is printed and swallowed, which leaves later
        // views without back handling.
        try {
            findViewById<ImageView>(R.id.iv_back_arrow).setOnTouchListener(this)
            findViewById<LinearLayout>(R.id.lyBack).setOnTouchListener(this)
            val ivBack = findViewById<ImageView>(R.id.iv_back_arrow)
            AppConfigHelper.changeBackArrow(this, ivBack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
