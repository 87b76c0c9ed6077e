package com.cytenor.app

import android.Manifest
import android.content.Context
import android.os.Looper
import backend.BackendServer
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import com.cytenor.app.util.webservicehelper.ApiEndPoint
import com.cytenor.app.util.webservicehelper.ApiEndpointInterface
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicInteger

/** The backend stand-in on 127.0.0.1 for the whole run, and the steps the tests share. */
object TestSupport {
    const val PASSWORD = "secret12"
    private val counter = AtomicInteger()

    val server: BackendServer = BackendServer.start(0, Paths.get("stubs/server/drivers.json"))

    /** Points the app at the stand-in; with noDrivers, at one whose drivers file is empty. */
    fun useServer(noDrivers: Boolean = false) {
        val target = if (noDrivers) emptyServer else server
        System.setProperty(ApiEndPoint.BASE_URL_PROPERTY, target.baseUrl())
    }

    private val emptyServer: BackendServer by lazy {
        val file = Files.createTempFile("drivers", ".json")
        Files.write(file, "[]".toByteArray())
        BackendServer.start(0, file)
    }

    fun api(): ApiEndpointInterface = ApiEndPoint.getClient()!!.create(ApiEndpointInterface::class.java)

    fun newEmail() = "passenger${counter.incrementAndGet()}_${System.nanoTime()}@mail.example"

    /**
     * Creates an account on the server and stores its token as the log-in screen does, on a device
     * that has granted the location permissions.
     */
    fun signIn(context: Context, name: String = "Passenger Name"): String {
        useServer()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val email = newEmail()
        api().register("application/json", name, email, PASSWORD, "01234567890").blockingFirst()
        val token = api().login("application/json", email, PASSWORD).blockingFirst().access_token
        SharedPrefHelper.setSharedString(context, SharedPrefHelper.SHARED_PREFERENCE_ACCESS_TOKEN_KEY, token)
        return email
    }

    /** Runs the main looper until the condition holds (server answers arrive from other threads). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("condition not met in time", condition())
    }
}
