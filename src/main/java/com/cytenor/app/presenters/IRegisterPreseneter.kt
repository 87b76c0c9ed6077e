/*
 * Declares the registration action, which takes email, password, phone and full name.
 */
package com.cytenor.app.presenters

interface IRegisterPreseneter {
    fun onRegister(email: String, password: String, phone: String, fullname: String)

}
