/*
 * Contract for a user record that exposes its fields, a login check and a registration check.
 */
package com.cytenor.app.presenters

interface IUser {

    fun isValidate(): Boolean
    fun isValidateRegister(): String

    fun getEmail(): String

    fun getPassword(): String
    fun getPhone(): String
    fun getFullname(): String
    fun getMessage(): String
}
