/*
 * Tests registration in two layers: User's validation methods called directly, and
 * RegisterActivity filled in and submitted against the server that useServer selects before each
 * test. register() clicks without waiting, so callers wait on a toast or on finishing for the
 * server's reply. Each account uses a new e-mail from newEmail, so server-side accounts from
 * earlier tests do not collide.
 */
package com.cytenor.app

import android.app.Activity
import android.view.View
import com.cytenor.app.TestSupport.PASSWORD
import com.cytenor.app.TestSupport.api
import com.cytenor.app.TestSupport.waitUntil
import com.cytenor.app.model.User
import com.cytenor.app.ui.RegisterActivity
import com.cytenor.app.views.MyEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    @Before
    fun setUp() = TestSupport.useServer()

    private fun register(name: String, email: String, password: String, phone: String): Activity {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.findViewById<MyEditText>(R.id.edtFullName).setText(name)
        activity.findViewById<MyEditText>(R.id.edtEmail).setText(email)
        activity.findViewById<MyEditText>(R.id.edtPassword).setText(password)
        activity.findViewById<MyEditText>(R.id.edtPhone).setText(phone)
        activity.findViewById<View>(R.id.btnRegister).performClick()
        return activity
    }

    @Test
    fun validationMessagesComeInTheirOrder() {
        val context = RuntimeEnvironment.getApplication()
        // Each call expects isValidateRegister to return the given message text, or "Success" when
        // every rule passes.
        fun check(expected: String, email: String, password: String, phone: String, name: String) =
                assertEquals(expected, User(context, email, password, phone, name).isValidateRegister())
        val name = "Passenger Name"
        // An empty name gives empty_data even though every other field is valid.
        check(context.getString(R.string.empty_data), "a@mail.example", PASSWORD, "01234567890", "")
        // A short name and a bad e-mail together: the name rule comes first.
        check(context.getString(R.string.min_fullname_length), "bad", PASSWORD, "01234567890", "Short")
        // Both the e-mail and the password ("123") are wrong here, and the e-mail message wins.
        check(context.getString(R.string.email_input_matching), "bad", "123", "01234567890", name)
        // A short password beats the short phone "0123".
        check(context.getString(R.string.minimum_password_length), "a@mail.example", "123", "0123", name)
        // Thirty-one characters is over the name maximum, and that rule wins over the short phone.
        check(context.getString(R.string.max_fullname_length), "a@mail.example", PASSWORD, "0123", "N".repeat(31))
        // 12 digits fails while the 11 digits on the next line pass.
        check(context.getString(R.string.minimum_phone_length), "a@mail.example", PASSWORD, "012345678901", name)
        check("Success", "a@mail.example", PASSWORD, "01234567890", name)
    }

    @Test
    fun logInFormatRule() {
        // isValidate accepts a 6-character password but not 5, and rejects "a@mail", which lacks a
        // dotted domain.
        assertTrue(User("a@mail.example", "123456").isValidate())
        assertFalse(User("a@mail.example", "12345").isValidate())
        assertFalse(User("a@mail", "123456").isValidate())
    }

    @Test
    fun invalidFormShowsItsMessageAndStays() {
        // The short name is rejected before any server call, so the toast is already shown when
        // register returns.
        val activity = register("Short", "a@mail.example", PASSWORD, "01234567890")
        assertEquals(activity.getString(R.string.min_fullname_length), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun validFormCreatesAnAccountThatCanLogIn() {
        val email = TestSupport.newEmail()
        val activity = register("Passenger Name", email, PASSWORD, "01234567890")
        // Finishing marks success; the direct login afterwards proves the account exists on the
        // server.
        waitUntil { activity.isFinishing }
        assertEquals(activity.getString(R.string.success_register), ShadowToast.getTextOfLatestToast())
        assertTrue(api().login("application/json", email, PASSWORD).blockingFirst().access_token.isNotBlank())
    }

    @Test
    fun takenEmailShowsTheServersMessage() {
        val email = TestSupport.newEmail()
        // Registering through the API first makes the screen's request hit an e-mail that is
        // already taken.
        api().register("application/json", "Passenger Name", email, PASSWORD, "01234567890").blockingFirst()
        val activity = register("Another Passenger", email, PASSWORD, "01234567890")
        // The toast shows the server's own message text unchanged.
        waitUntil { ShadowToast.getTextOfLatestToast() == "The email has already been taken." }
        assertFalse(activity.isFinishing)
    }
}
