/*
 * Shows the driver passed in the launching intent. initViews reads the serialized Driver extra,
 * wires the OK button, the back controls and the phone row, and fills in the photo, name, phone
 * and distance. It then aligns the text right for Arabic and left otherwise. Tapping the phone row
 * opens the dialer with the driver's number, while OK and the back views close the screen. Each
 * step sits in a try/catch that only prints the stack trace, so a failure leaves the screen partly
 * filled instead of crashing.
 */
package com.cytenor.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.cytenor.app.R
import com.cytenor.app.model.Driver
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.apphelper.AppConstant
import com.cytenor.app.util.languagehelper.LanguageHelper
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import com.cytenor.app.views.CustomAppButton
import com.cytenor.app.views.CustomTextView
import com.squareup.picasso.Picasso

class FindDriverActivity : AppCompatActivity(), View.OnTouchListener, View.OnClickListener {

    /**
     * OK and the phone row respond to clicks, unlike the back views, which react on touch.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btnOK -> try {
                AppConfigHelper.finishActivity(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.lyDriverPhone -> try {
                startCall()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A null view maps to -1, which matches no branch, so nothing happens.
        val id: Int = v?.id ?: -1

        when (id) {
            R.id.lyBack -> this.finish()
            R.id.iv_back_arrow -> this.finish()
        }
        return false
    }

    /**
     * Set only in initViews from the intent extra; reading it before then, or after that load
     * failed, throws, and the callers' try blocks catch it.
     */
    private lateinit var driver: Driver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper().initLanguage(this, true)
        setContentView(R.layout.activity_find_driver)
        initViews()

    }

    fun initViews() {
        try {
            val intent = this.intent
            // Throws if the extra is missing or is not a Driver; the catch below then skips all
            // the remaining view setup.
            driver = intent.extras.getSerializable(AppConfigHelper.DRIVER_INTTENT) as Driver
            findViewById<LinearLayout>(R.id.lyLogo).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_back_arrow).setOnTouchListener(this)
            findViewById<LinearLayout>(R.id.lyBack).setOnTouchListener(this)
            findViewById<CustomAppButton>(R.id.btnOK).setOnClickListener(this)

            findViewById<LinearLayout>(R.id.lyDriverPhone).setOnClickListener(this)

            val ivBack = findViewById<ImageView>(R.id.iv_back_arrow)
            AppConfigHelper.changeBackArrow(this, ivBack)

            // Must come after the driver assignment above, because it reads driver.
            fillDriverData()

            val languageFlag = SharedPrefHelper.getSharedString(this,
                    SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY)

            // Arabic gets right alignment for the three detail fields; any other stored value, or
            // none, gets left alignment.
            if (languageFlag == AppConfigHelper.ARABIC_LANGUAGE) {
                findViewById<CustomTextView>(R.id.tvDriverName).gravity = Gravity.RIGHT
                findViewById<CustomTextView>(R.id.tvDriverPhone).gravity = Gravity.RIGHT
                findViewById<CustomTextView>(R.id.tvDriverTime).gravity = Gravity.RIGHT

            } else {
                findViewById<CustomTextView>(R.id.tvDriverName).gravity = Gravity.LEFT
                findViewById<CustomTextView>(R.id.tvDriverPhone).gravity = Gravity.LEFT
                findViewById<CustomTextView>(R.id.tvDriverTime).gravity = Gravity.LEFT
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startCall() {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + driver.phone)
            this.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun fillDriverData() {
        try {
            Picasso.with(this).load(AppConstant.IMAGE_URL + driver.pic).placeholder(R.drawable.logo).error(R.drawable.logo)
                    .fit().into(findViewById<ImageView>(R.id.ivDriver))

            findViewById<CustomTextView>(R.id.tvDriverName).text = driver.name
            findViewById<CustomTextView>(R.id.tvDriverPhone).text = driver.phone

            // The distance text is cut, not rounded, to five characters: 12.34567 becomes "12.34"
            // while 3.5 stays "3.5", and each is followed by the km string.
            if (driver.distance.toString().length > 5) {

                findViewById<CustomTextView>(R.id.tvDriverTime).text = driver.distance.toString().
                        subSequence(0, 5).toString() + this.resources.getString(R.string.km)

            } else {

                findViewById<CustomTextView>(R.id.tvDriverTime).text = driver.distance
                        .toString() + this.resources.getString(R.string.km)
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
