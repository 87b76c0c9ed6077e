/*
 * The register screen. The fields go through RegisterPresenter; a valid form creates the account
 * on the server, shows the success message and returns to the login screen. A validation message
 * or the server's refusal is shown and the screen stays.
 */
package com.cytenor.app.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.cytenor.app.R
import com.cytenor.app.model.User
import com.cytenor.app.presenters.IRegisterView
import com.cytenor.app.presenters.RegisterPresenter
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.languagehelper.LanguageHelper
import com.cytenor.app.util.webservicehelper.ApiEndPoint
import com.cytenor.app.util.webservicehelper.ApiEndpointInterface
import com.cytenor.app.views.CustomAppButton
import com.cytenor.app.views.MyEditText
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class RegisterActivity : AppCompatActivity(), IRegisterView, View.OnClickListener, View.OnTouchListener {

    /**
     * The presenter is set in onCreate before the button listener is attached.
     */
    private lateinit var registerPresenter: RegisterPresenter

    override fun onClick(v: View?) {
        when (v?.id) {
            // The values are passed trimmed, in the order e-mail, password, phone, full name; the
            // presenter answers through onRegisterResult.
            R.id.btnRegister -> registerPresenter.onRegister(text(R.id.edtEmail), text(R.id.edtPassword),
                    text(R.id.edtPhone), text(R.id.edtFullName))
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (v?.id) {
            R.id.lyBack -> AppConfigHelper.finishActivity(this)
            R.id.iv_back_arrow -> AppConfigHelper.finishActivity(this)
        }
        return false
    }

    /**
     * On a pass, the presenter's message is kept and shown only after the server has created the
     * account.
     */
    override fun onRegisterResult(message: String, status: Int) {
        if (status == 1) {
            register(message)
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper().initLanguage(this, true)
        setContentView(R.layout.activity_register)
        registerPresenter = RegisterPresenter(this, this)
        findViewById<CustomAppButton>(R.id.btnRegister).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back_arrow).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.lyBack).setOnTouchListener(this)
        AppConfigHelper.changeBackArrow(this, findViewById(R.id.iv_back_arrow))
    }

    /**
     * Trimming here means validation and the request both see the same trimmed text.
     */
    private fun text(id: Int) = findViewById<MyEditText>(id).text.toString().trim()

    private fun register(successMessage: String) {
        // The fields are read again at request time, full name first, as register's parameter
        // order requires.
        ApiEndPoint.getClient()!!.create(ApiEndpointInterface::class.java)
                .register("application/json", text(R.id.edtFullName), text(R.id.edtEmail), text(R.id.edtPassword), text(R.id.edtPhone))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<User> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(user: User) {
                        Toast.makeText(this@RegisterActivity, successMessage, Toast.LENGTH_SHORT).show()
                        AppConfigHelper.finishActivity(this@RegisterActivity)
                    }

                    // The server's own message is shown when its answer carries one.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        var message = getString(R.string.couldnt_complete_process)
                        try {
                            // The cast fails for errors without an HTTP response, such as no
                            // connection. That failure, or a missing or unparsable body, is
                            // caught, and the default message stays.
                            val body = (e as HttpException).response()!!.errorBody()!!.string()
                            message = Gson().fromJson(body, User::class.java).message
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        Toast.makeText(this@RegisterActivity, message, Toast.LENGTH_SHORT).show()
                    }

                    override fun onComplete() {}
                })
    }
}
