/*
 * View-side callback that receives a login outcome as a message and a status code.
 */
package com.cytenor.app.presenters

interface ILoginView {

    fun onLoginResult(message: String, status: Int)


}
