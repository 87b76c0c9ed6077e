/*
 * Checks under Robolectric that this package registers both notification services for the
 * MESSAGING_EVENT action, and that the instance-ID service keeps the token given to onNewToken.
 */
package com.cytenor.app

import android.content.Intent
import com.cytenor.app.notifications.MyFirebaseInstanceIDService
import com.cytenor.app.notifications.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushServiceTest {

    @Test
    fun servicesAreRegisteredAndANewTokenIsKept() {
        val context = RuntimeEnvironment.getApplication()
        // setPackage limits the query to this app. The set comparison ignores order but fails on
        // any extra or missing service.
        val services = context.packageManager.queryIntentServices(
                Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0)
        assertEquals(setOf(MyFirebaseInstanceIDService::class.java.name, MyFirebaseMessagingService::class.java.name),
                services.map { it.serviceInfo.name }.toSet())
        val service = Robolectric.setupService(MyFirebaseInstanceIDService::class.java)
        service.onNewToken("new-device-token")
        assertEquals("new-device-token", service.refreshedToken)
    }
}
