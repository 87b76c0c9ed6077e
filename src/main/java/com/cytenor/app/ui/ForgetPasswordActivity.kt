/*
 * Shows the forgotten-password screen in the stored language. The submit button gets a click
 * listener, and the back arrow and its layout get a touch listener that closes the screen through
 * the shared finish helper. The touch handler returns false, so those events stay unconsumed.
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
import com.cytenor.app.util.languagehelper.LanguageHelper
import com.cytenor.app.views.CustomAppButton

class ForgetPasswordActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnForgetPassword -> // Forget Password
                true
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A null view yields -1, which matches neither back id.
        val id: Int = v?.id ?: -1

        when (id) {
            R.id.lyBack -> AppConfigHelper.finishActivity(this)
            R.id.iv_back_arrow -> AppConfigHelper.finishActivity(this)
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper().initLanguage(this, true)
        setContentView(R.layout.activity_forget_password)
        initViews()
    }


    /**
     * The back arrow is looked up twice: once to attach the listener and once to pass to
     * changeBackArrow. Any exception here is printed, and the views after the failing step stay
     * unwired.
     */
    private fun initViews() {
        try {
            findViewById<CustomAppButton>(R.id.btnForgetPassword).setOnClickListener(this)

            findViewById<ImageView>(R.id.iv_back_arrow).setOnTouchListener(this)
            findViewById<LinearLayout>(R.id.lyBack).setOnTouchListener(this)
            val ivBack = findViewById<ImageView>(R.id.iv_back_arrow)
            AppConfigHelper.changeBackArrow(this, ivBack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
