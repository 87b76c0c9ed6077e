/*
 * Registration builds a User from the context and fields, then checks isValidateRegister(): the
 * exact string "Success" sends the localized success_register text with status 1, and any other
 * string is itself the error message, passed on with status 0.
 */
package com.cytenor.app.presenters

import android.content.Context

import com.cytenor.app.R
import com.cytenor.app.model.User

class RegisterPresenter(internal var context: Context?, registerview: IRegisterView) : IRegisterPreseneter {
    internal var registerview: IRegisterView? = null

    init {
        this.registerview = registerview
    }

    override fun onRegister(email: String, password: String, phone: String, fullname: String) {
        val user = context?.let { User(it, email, password, phone, fullname) }
        if (user!!.isValidateRegister() == "Success") {
            registerview?.onRegisterResult(context?.getString(R.string.success_register)!!, 1)
        } else {
            // isValidateRegister() runs a second time here, so the message is recomputed rather
            // than reused from the check above.
            registerview?.onRegisterResult(user.isValidateRegister(), 0)
        }


    }
}
