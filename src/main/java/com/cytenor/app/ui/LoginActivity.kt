/*
 * The launcher screen. The fields go through LoginPresenter; a well-formed log-in is sent to the
 * server, whose token and the e-mail are stored before MainActivity opens. A bad format or a
 * refused log-in shows a message and stays.
 */
package com.cytenor.app.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.cytenor.app.R
import com.cytenor.app.model.User
import com.cytenor.app.presenters.ILoginView
import com.cytenor.app.presenters.LoginPresenter
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.languagehelper.LanguageHelper
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import com.cytenor.app.util.webservicehelper.ApiEndPoint
import com.cytenor.app.util.webservicehelper.ApiEndpointInterface
import com.cytenor.app.views.CustomAppButton
import com.cytenor.app.views.CustomTextView
import com.cytenor.app.views.MyEditText

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LoginActivity : AppCompatActivity(), ILoginView, View.OnClickListener {

    /**
     * The presenter is set in onCreate before any click listener is registered, so clicks always
     * find it initialised.
     */
    private lateinit var loginPresenter: LoginPresenter

    override fun onClick(v: View?) {
        when (v?.id) {
            // The presenter only checks the format and answers through onLoginResult; the server
            // is contacted only after that check passes.
            R.id.btnLogin -> loginPresenter.onLogin(email(), password())
            R.id.tvRegister -> AppConfigHelper.gotoActivity(this, RegisterActivity::class.java, false)
            R.id.tvForgetPassword -> AppConfigHelper.gotoActivity(this, ForgetPasswordActivity::class.java, false)
        }
    }

    /**
     * Status 1 is the presenter's pass, and the message is shown only on failure.
     */
    override fun onLoginResult(message: String, status: Int) {
        if (status == 1) {
            login()
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper().initLanguage(this, true)
        setContentView(R.layout.activity_login)
        loginPresenter = LoginPresenter(this, this)
        findViewById<CustomAppButton>(R.id.btnLogin).setOnClickListener(this)
        findViewById<CustomTextView>(R.id.tvRegister).setOnClickListener(this)
        findViewById<CustomTextView>(R.id.tvForgetPassword).setOnClickListener(this)
    }

    /**
     * The e-mail is trimmed and the password is taken as typed; both are re-read on each call.
     */
    private fun email() = findViewById<MyEditText>(R.id.edtEmail).text.toString().trim()

    private fun password() = findViewById<MyEditText>(R.id.edtPassword).text.toString()

    private fun login() {
        // The e-mail is captured before the request, so onNext stores the address that was sent
        // even if the field changes meanwhile.
        val email = email()
        ApiEndPoint.getClient()!!.create(ApiEndpointInterface::class.java)
                .login("application/json", email, password())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<User> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(user: User) {
                        SharedPrefHelper.setSharedString(this@LoginActivity, SharedPrefHelper.SHARED_PREFERENCE_ACCESS_TOKEN_KEY, user.access_token)
                        SharedPrefHelper.setSharedString(this@LoginActivity, SharedPrefHelper.SHARED_PREFERENCE_EMAIL_KEY, email)
                        // An empty string is stored as it is, so a later getSharedOBJECT call
                        // gives a User with empty fields until real user data is saved.
                        SharedPrefHelper.setSharedOBJECT(this@LoginActivity, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY, "")
                        AppConfigHelper.gotoActivity(this@LoginActivity, MainActivity::class.java, true)
                    }

                    // Every failure, whether a network error or a refusal, shows the same fixed
                    // message; the server's error body is not read.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        Toast.makeText(this@LoginActivity, getString(R.string.login_failed), Toast.LENGTH_SHORT).show()
                    }

                    override fun onComplete() {}
                })
    }
}
