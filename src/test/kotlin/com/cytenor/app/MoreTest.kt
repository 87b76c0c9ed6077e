/*
 * Robolectric tests of the More page, reached through drawer row 3: its share, mail, about, call,
 * rate, settings and logout rows, and the language drop-down. tap clicks a row and returns the
 * next started intent, or null when the click started nothing. Rows that depend on other apps are
 * checked against ResolveInfo entries registered on the shadow package manager, and
 * checkActivities(true) makes a start of an intent that no registered activity handles fail.
 */
package com.cytenor.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.cytenor.app.ui.AboutActivity
import com.cytenor.app.ui.LoginActivity
import com.cytenor.app.ui.MainActivity
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreTest {

    private fun more(): MainActivity {
        val activity = MainScreenTest.mainWithStoredUser()
        MainScreenTest.openRow(activity, 3)
        return activity
    }

    /**
     * Taking the intent also removes it, so each tap is checked only against the intent it
     * started.
     */
    private fun tap(activity: MainActivity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun shareMailAboutAndCallRowsOpenTheirIntents() {
        val application = RuntimeEnvironment.getApplication()
        val gmail = ResolveInfo()
        gmail.activityInfo = ActivityInfo()
        gmail.activityInfo.packageName = "com.google.android.gm"
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail"
        // Registers an activity for ACTION_SEND of type text/html; the mail row is expected to
        // target that activity's component directly.
        shadowOf(application.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/html"), gmail)
        val activity = more()

        val share = tap(activity, R.id.lyShareUS)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the real share intent in EXTRA_INTENT, and the shared text is the
        // store page link for this package.
        assertEquals("http://play.google.com/store/apps/details?id=com.cytenor.app",
                share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val mail = tap(activity, R.id.lyEmailUS)!!
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.component!!.className)
        assertArrayEquals(arrayOf(AppConfigHelper.EMAIL_CONTAT), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))

        assertEquals(AboutActivity::class.java.name, tap(activity, R.id.lyAboutUS)!!.component!!.className)
        assertEquals("tel:" + AppConfigHelper.APP_NUMBER, tap(activity, R.id.lyCallUS)!!.dataString)
        assertEquals(null, tap(activity, R.id.lySetting))

        // A device with no dialer: the call row opens nothing and the app goes on.
        shadowOf(application).checkActivities(true)
        // With checks on and no dialler registered, the call row's start fails, and the activity
        // stays open, so the click handles the failure.
        assertEquals(null, tap(activity, R.id.lyCallUS))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun rateOpensTheStoreOrFallsBackToTheWeb() {
        val activity = more()
        // With checks off, the market: link is recorded even though no store app is registered.
        assertEquals("market://details?id=com.cytenor.app", tap(activity, R.id.lyRateUS)!!.dataString)

        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.cytenor.app"))
        val browser = ResolveInfo()
        browser.activityInfo = ActivityInfo()
        browser.activityInfo.packageName = "org.browser"
        browser.activityInfo.name = "org.browser.Main"
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, browser)
        // Now the market: intent has no handler while the web link resolves to the registered
        // browser, so the rate row has to fall back to the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertEquals(web.dataString, tap(activity, R.id.lyRateUS)!!.dataString)
    }

    @Test
    fun logoutClearsTheSessionAndOpensLogIn() {
        val activity = more()
        assertEquals(LoginActivity::class.java.name, tap(activity, R.id.lyLogout)!!.component!!.className)
        assertEquals("", SharedPrefHelper.getSharedString(activity, SharedPrefHelper.SHARED_PREFERENCE_ACCESS_TOKEN_KEY))
        assertEquals("", SharedPrefHelper.getSharedString(activity, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY))
        // The main screen finishes, so it is removed and does not stay behind the log-in screen.
        assertTrue(activity.isFinishing)
    }

    /** One pick from the drop-down (1 Arabic, 2 English), as the spinner reports it to its listener. */
    private fun pick(activity: MainActivity, position: Int) {
        val spinner = activity.findViewById<Spinner>(R.id.spLang)
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, position, position.toLong())
    }

    /**
     * Each switch expects a restart of MainActivity with the old one finishing, then builds the
     * restarted screen and returns it for the language checks.
     */
    private fun switchLanguage(position: Int): MainActivity {
        val activity = more()
        pick(activity, position)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(activity.isFinishing)
        return Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
    }

    @Test
    fun languageFlipsToArabicAndBack() {
        val arabic = switchLanguage(1)
        assertEquals(AppConfigHelper.ARABIC_LANGUAGE, SharedPrefHelper.getSharedString(arabic, SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY))
        // getString resolves through the new activity's configuration, so the Arabic value here
        // shows that the stored language reached the resources.
        assertEquals("من نحن", arabic.getString(R.string.about_us))
        // Layout direction follows the language: right-to-left for Arabic, and left-to-right for
        // English below.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.window.decorView.layoutDirection)

        val english = switchLanguage(2)
        assertEquals(AppConfigHelper.ENGLISH_LANGUAGE, SharedPrefHelper.getSharedString(english, SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY))
        assertEquals("About us", english.getString(R.string.about_us))
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.window.decorView.layoutDirection)

        // Picking the language already in use keeps it and the screen.
        val same = more()
        pick(same, 2)
        assertEquals(null, shadowOf(same).nextStartedActivity)
        assertFalse(same.isFinishing)
        assertEquals(AppConfigHelper.ENGLISH_LANGUAGE, SharedPrefHelper.getSharedString(same, SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY))
    }

    /**
     * Walks the view tree depth first and reports whether any TextView's text starts with the
     * prefix; a view that is neither a TextView nor a group counts as no match.
     */
    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString().startsWith(text)
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun aboutShowsTheStoredLanguageAndBackCloses() {
        val context = RuntimeEnvironment.getApplication()
        // The language is stored before About is built, so the screen finds it at creation.
        SharedPrefHelper.setSharedString(context, SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY, AppConfigHelper.ARABIC_LANGUAGE)
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertTrue(shows(about.window.decorView, "يتيح لك تطبيق Cytenor حجز رحلة"))
        // touch sends only a down event, so the back arrow must act on the down touch.
        LoginTest.touch(about.findViewById(R.id.iv_back_arrow))
        assertTrue(about.isFinishing)
    }
}
