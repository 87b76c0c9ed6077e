/*
 * Declares the single login action a presenter takes: email and password.
 */
package com.cytenor.app.presenters

interface ILoginPreseneter {
    fun onLogin(email: String, password: String)

}
