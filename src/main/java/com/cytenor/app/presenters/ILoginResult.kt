/*
 * Callback contract for delivering a login outcome as a message plus a status code.
 */
package com.cytenor.app.presenters

interface ILoginResult {

    fun onLoginResult(message: String, status: Int)
}
