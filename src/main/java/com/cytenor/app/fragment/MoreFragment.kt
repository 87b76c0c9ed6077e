/*
 * Shows a menu of rows (share, email, about, call, logout, settings, rate) and a language spinner,
 * and sends each tap to another screen or app. onCreateView inflates the layout and calls
 * initViews, which makes this fragment the click listener for every row and sets up the spinner.
 * onClick then picks the action by view id. The language stored in shared preferences sets the
 * arrow icons' direction and decides which language the spinner switch writes back. Logout clears
 * the stored token and user before opening the login screen.
 */
package com.cytenor.app.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import com.cytenor.app.R
import com.cytenor.app.adapter.CustomSipnnerAdpater
import com.cytenor.app.model.User
import com.cytenor.app.ui.AboutActivity
import com.cytenor.app.ui.LoginActivity
import com.cytenor.app.ui.MainActivity
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import com.cytenor.app.views.CustomTextView

/**
 * One onClick handles every row, choosing the action from the tapped view's id.
 */
class MoreFragment : Fragment(), View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initViews looks up every row and icon inside it.
     */
    private lateinit var objView: View
    /**
     * Shared by every branch that opens a screen; each branch replaces it before starting it.
     */
    private var objIntent: Intent? = null
    lateinit var data: User
    lateinit var token: String
    /**
     * Index 0 is a prompt, then Arabic and English; the spinner listener relies on the prompt
     * being at position 0.
     */
    var listLang : ArrayList<String>? = ArrayList()
    lateinit var adapterLang: CustomSipnnerAdpater

    override fun onClick(v: View) {
        when (v.id) {
            R.id.lyLogout -> {
                // The row's label sets the action: if it reads the login string, the login screen
                // opens and nothing is cleared; any other text logs out.
                val tvLogout = view!!.findViewById<CustomTextView>(R.id.tvLogout)
                when (tvLogout.text) {
                    getString(R.string.login) -> {
                        objIntent = Intent(activity, LoginActivity::class.java)
                        startActivity(objIntent!!)

                    }
                    else -> logout()

                }

            }
            // Tapping settings does nothing.
            R.id.lySetting ->{


            }

            R.id.lyRateUS ->  rateApp()
            R.id.lyCallUS -> startCall()
            R.id.lyEmailUS ->  sendMail()
            R.id.lyAboutUS -> {
                try {
                    objIntent = Intent(activity, AboutActivity::class.java)
                    // Opens the about screen without a transition animation.
                    objIntent!!.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    startActivity(objIntent!!)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            R.id.lyShareUS -> shareApp()

        }

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            objView = inflater.inflate(R.layout.fragment_more, container, false)
            initViews(objView)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return objView
    }


    private fun initViews(objView: View) {
        try {
            // Every row uses this fragment as its listener, so onClick must have a branch for each
            // of these ids.
            objView.findViewById<LinearLayout>(R.id.lyShareUS).setOnClickListener(this)
            objView.findViewById<LinearLayout>(R.id.lyEmailUS).setOnClickListener(this)
            objView.findViewById<LinearLayout>(R.id.lyAboutUS).setOnClickListener(this)
            objView.findViewById<LinearLayout>(R.id.lyCallUS).setOnClickListener(this)
            objView.findViewById<LinearLayout>(R.id.lyLogout).setOnClickListener(this)
            objView.findViewById<LinearLayout>(R.id.lySetting).setOnClickListener(this)
            objView.findViewById<LinearLayout>(R.id.lyRateUS).setOnClickListener(this)


            // The prompt must be added first so it takes position 0, which the selection listener
            // skips. A recreated view starts from an empty list.
            listLang!!.clear()
            listLang!!.add(getString(R.string.choose_lang))
            listLang!!.add(getString(R.string.arabic))
            listLang!!.add(getString(R.string.english))
            adapterLang = CustomSipnnerAdpater(context!!, listLang!!)
            objView!!.findViewById<Spinner>(R.id.spLang).setAdapter(adapterLang)
            // A Spinner reports its first selection, position 0, once it is laid out, so the guard
            // below stops the screen from restarting at once.
            objView!!.findViewById<Spinner>(R.id.spLang).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position 1 is Arabic and 2 English; the stored language flips only when
                    // the other one is chosen, so picking the current one changes nothing.
                    if (position != 0 && (position == 1) != (SharedPrefHelper.getSharedString(activity!!, SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY) == AppConfigHelper.ARABIC_LANGUAGE)) {
                        startWithSelectedLanguage()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })

            // Arabic is read right to left, so the row arrows point left; any other stored value,
            // including none, gives right arrows.
            if(SharedPrefHelper.getSharedString(activity!!,SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY)== AppConfigHelper.ARABIC_LANGUAGE) {
                objView.findViewById<ImageView>(R.id.ivAboutUS).setImageResource(R.drawable.ic_left_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivRateUS).setImageResource(R.drawable.ic_left_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivShareUS).setImageResource(R.drawable.ic_left_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivLogout).setImageResource(R.drawable.ic_left_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivEmailUS).setImageResource(R.drawable.ic_left_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivCallUS).setImageResource(R.drawable.ic_left_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivSetting).setImageResource(R.drawable.ic_left_arrow_gray)
            }else{
                objView.findViewById<ImageView>(R.id.ivAboutUS).setImageResource(R.drawable.ic_right_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivRateUS).setImageResource(R.drawable.ic_right_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivShareUS).setImageResource(R.drawable.ic_right_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivLogout).setImageResource(R.drawable.ic_right_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivEmailUS).setImageResource(R.drawable.ic_right_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivCallUS).setImageResource(R.drawable.ic_right_arrow_gray)
                objView.findViewById<ImageView>(R.id.ivSetting).setImageResource(R.drawable.ic_right_arrow_gray)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun logout() {
        try {
            // Empty strings overwrite the access token and user data so later reads find no
            // session.
            SharedPrefHelper.setSharedString(activity!!, SharedPrefHelper.SHARED_PREFERENCE_ACCESS_TOKEN_KEY, "")
            SharedPrefHelper.setSharedOBJECT(activity!!, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY, "")
            objIntent = Intent(activity, LoginActivity::class.java)
            objIntent!!.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(objIntent!!)
            // Finishing the host activity means Back cannot return to the signed-in screens.
            activity!!.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun shareApp() {
        try {
            // The store web link is built from this app's package name so it stays correct if the
            // package changes.
            val appPackageName = "http://play.google.com/store/apps/details?id=" + activity!!.packageName

            val intent  = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_text))
            intent.putExtra(Intent.EXTRA_TEXT, appPackageName)
            // The chooser lets the user pick any app that accepts plain-text shares.
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)))

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun rateApp() {
        try {
            // The market scheme opens the store app; if no app handles it, startActivity throws
            // and the catch block opens the web page instead.
            val uri = Uri.parse("market://details?id=" + context!!.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store out of this app's back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            startActivity(goToMarket)
        } catch (e: Exception) {
            // Fallback for devices without a store app: the same listing opens in a browser.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity!!.applicationContext.packageName)))
        }

    }

    private fun sendMail() {
        try {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/html"
            val pm = activity!!.packageManager
            // Lists every activity that accepts a text/html send, so the loop can find one in the
            // named mail package.
            val matches = pm.queryIntentActivities(sendIntent, 0)
            // Mail is sent through the Gmail app only
            var className: String? = null
            // The loop stops at the first activity from that package with a non-empty class name.
            // If none exists, className stays null, the !! below throws, the catch prints the
            // error, and nothing opens.
            for (info in matches) {
                if (info.activityInfo.packageName != "com.google.android.gm")
                    continue
                className = info.activityInfo.name
                if (!className.isNullOrEmpty())
                    break
            }
            sendIntent.setClassName("com.google.android.gm", className!!)
            // EXTRA_EMAIL takes an array of recipients, so the single contact address is wrapped
            // in one.
            sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppConfigHelper.EMAIL_CONTAT))
            startActivity(sendIntent)

        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    private fun startCall() {
        try {
            // ACTION_DIAL only fills in the number in the dialer and leaves placing the call to
            // the user, so no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + AppConfigHelper.APP_NUMBER)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lint's API-level check is silenced because layoutDirection is set only inside explicit
     * SDK_INT checks.
     */
    @SuppressLint("NewApi")
    private fun startWithSelectedLanguage() {
        try {
            // Called only when the other language is chosen, so switching sets it: Arabic becomes
            // English, and anything else becomes Arabic.
            if(SharedPrefHelper.getSharedString(activity!!,SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY)== AppConfigHelper.ARABIC_LANGUAGE) {
                SharedPrefHelper.setSharedString(activity!!, SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY, AppConfigHelper.ENGLISH_LANGUAGE)

                // On SDK levels below 21 the decor view's layout direction is set by hand before
                // the restart.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    activity!!.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                }

                // The current activity finishes and MainActivity starts again so it rebuilds with
                // the new language; the extra marks the start as a language change.
                activity!!.finish()
                objIntent = Intent(activity, MainActivity::class.java)
                objIntent!!.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                objIntent!!.putExtra(AppConfigHelper.LANGAUGE_KEY_INTENT, AppConfigHelper.LANGAUGE_KEY_INTENT)
                startActivity(objIntent!!)
            }else{

                // Here the stored language is not Arabic, so Arabic is saved and right-to-left
                // layout follows.
                SharedPrefHelper.setSharedString(activity!!, SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY, AppConfigHelper.ARABIC_LANGUAGE)

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    activity!!.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                }
                // Same restart as the other branch, so MainActivity comes back in the new
                // language.
                activity!!.finish()
                objIntent = Intent(activity, MainActivity::class.java)
                objIntent!!.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                objIntent!!.putExtra(AppConfigHelper.LANGAUGE_KEY_INTENT, AppConfigHelper.LANGAUGE_KEY_INTENT)
                startActivity(objIntent!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }







}
