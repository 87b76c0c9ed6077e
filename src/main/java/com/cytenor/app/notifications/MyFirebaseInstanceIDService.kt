/*
 * Keeps the latest token passed to onNewToken in the public refreshedToken field of this service
 * instance.
 */
package com.cytenor.app.notifications

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseInstanceIDService: FirebaseMessagingService() {

    var refreshedToken:String? = null
    companion object {
        private const val TAG = "MyFirebaseIIDService"
    }

    /**
     * Calls the superclass first, then overwrites any earlier token; a null token is stored as
     * null.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        refreshedToken = token
    }

    // Currently a no-op; the token is not sent anywhere.
    private fun sendRegistrationToServer() {
    }
}
