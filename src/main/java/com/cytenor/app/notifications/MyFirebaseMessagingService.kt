/*
 * Subclasses FirebaseMessagingService so that incoming messages arrive through onMessageReceived.
 */
package com.cytenor.app.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService() : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

    }
}
