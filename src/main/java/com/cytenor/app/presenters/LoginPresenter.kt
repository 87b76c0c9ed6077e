/*
 * Turns a login attempt into a view callback: it builds a User from the credentials, asks it to
 * validate, then reports "Login Success" with status 1 or "Login Error" with status 0; with a null
 * view the result is dropped.
 */
package com.cytenor.app.presenters

import android.content.Context

import com.cytenor.app.model.User
import com.cytenor.app.presenters.ILoginView

class LoginPresenter(internal var context: Context?, loginView: ILoginView) : ILoginPreseneter {

    internal var loginView: ILoginView? = null

    init {
        this.loginView = loginView
    }


    override fun onLogin(email: String, password: String) {

        val user = User(email, password)
        if (user.isValidate()) {

            this.loginView?.onLoginResult("Login Success", 1)

        } else {

            this.loginView?.onLoginResult("Login Error", 0)
        }


    }


}
