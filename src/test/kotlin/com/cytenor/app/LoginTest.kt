/*
 * Robolectric tests of the log-in screen, run against the server that TestSupport.useServer sets
 * up before each test. Each test builds LoginActivity, fills the email and password fields and
 * clicks the button through logIn, then checks the toast, the stored session and the next started
 * activity. Results from the server arrive asynchronously, so checks that depend on them poll with
 * waitUntil, while checks of local validation run straight after the click.
 */
package com.cytenor.app

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.cytenor.app.TestSupport.PASSWORD
import com.cytenor.app.TestSupport.api
import com.cytenor.app.TestSupport.waitUntil
import com.cytenor.app.ui.ForgetPasswordActivity
import com.cytenor.app.ui.LoginActivity
import com.cytenor.app.ui.MainActivity
import com.cytenor.app.ui.RegisterActivity
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import com.cytenor.app.views.CustomTextView
import com.cytenor.app.views.MyEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() = TestSupport.useServer()

    /**
     * setup takes the activity through create, start, resume and becoming visible, so clicks reach
     * a screen that is laid out.
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun logIn(activity: Activity, email: String, password: String) {
        activity.findViewById<MyEditText>(R.id.edtEmail).setText(email)
        activity.findViewById<MyEditText>(R.id.edtPassword).setText(password)
        activity.findViewById<View>(R.id.btnLogin).performClick()
    }

    @Test
    fun launcherIsTheLoginScreen() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The launcher intent comes from the manifest, so this fails if another activity takes the
        // launcher entry.
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertTrue(activity.findViewById<View>(R.id.btnLogin).isShown)
    }

    @Test
    fun badFormatShowsTheLoginError() {
        val activity = loginScreen()
        logIn(activity, "not-an-email", "123")
        // This is checked right after the click with no waiting, so the malformed email has to be
        // rejected on the click itself, with no server reply involved.
        assertEquals("Login Error", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun goodLogInStoresTheTokenAndOpensMainWithThatAccount() {
        // A different account ("Stored Passenger") is stored first, so the final header check
        // proves that Main shows the account that just logged in and not the user data that was
        // already saved.
        MainScreenTest.mainWithStoredUser()
        val email = TestSupport.newEmail()
        api().register("application/json", "Second Account", email, PASSWORD, "01234567890").blockingFirst()
        val activity = loginScreen()
        logIn(activity, email, PASSWORD)
        // peek leaves the intent in place, so nextStartedActivity on the next line can take it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(SharedPrefHelper.getSharedString(activity, SharedPrefHelper.SHARED_PREFERENCE_ACCESS_TOKEN_KEY).isNotBlank())
        assertEquals(email, SharedPrefHelper.getSharedString(activity, SharedPrefHelper.SHARED_PREFERENCE_EMAIL_KEY))
        assertTrue(activity.isFinishing)
        val header = Robolectric.buildActivity(MainActivity::class.java, main).setup().get().findViewById<CustomTextView>(R.id.tvUserName)
        waitUntil { header.text.toString() == "Second Account" }
    }

    @Test
    fun wrongPasswordShowsAMessageAndStays() {
        val email = TestSupport.newEmail()
        api().register("application/json", "Passenger Name", email, PASSWORD, "01234567890").blockingFirst()
        val activity = loginScreen()
        logIn(activity, email, "wrong-password")
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.login_failed) }
        assertNull(shadowOf(activity).nextStartedActivity)
        // An empty string means the failed attempt wrote no token.
        assertEquals("", SharedPrefHelper.getSharedString(activity, SharedPrefHelper.SHARED_PREFERENCE_ACCESS_TOKEN_KEY))
    }

    @Test
    fun linksOpenRegisterAndForgottenPassword() {
        val activity = loginScreen()
        activity.findViewById<View>(R.id.tvRegister).performClick()
        assertEquals(RegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.tvForgetPassword).performClick()
        assertEquals(ForgetPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun forgottenPasswordScreenClosesFromBothBackControls() {
        for (id in listOf(R.id.iv_back_arrow, R.id.lyBack)) {
            val activity = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
            touch(activity.findViewById(id))
            assertTrue(activity.isFinishing)
        }
    }

    companion object {
        /**
         * Sends only an ACTION_DOWN at (1, 1) with no matching up event, so the controls this is
         * used on must act on the down touch itself.
         */
        fun touch(view: View) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        }
    }
}
