/*
 * Contract for a user record that exposes its fields, a login check and a registration check.
 */
package com.cytenor.app.presenters

interface IUser {

    fun isValidate(): Boolean
    fun isValidateRegister(): String

    val email: String

    val password: String
    val phone: String
    val fullname: String
    val message: String
}
