/*
 * View callback that receives a registration outcome message with its status code.
 */
package com.cytenor.app.presenters

interface IRegisterView {
    fun onRegisterResult(message: String, status: Int)
}
