/*
 * Robolectric tests of the home map: centring on the device, pinning a pickup by tapping the map
 * or by searching for a place, the confirm sheet and the nearest-driver screen. PlacesGeocoder
 * shadows Geocoder with the fixed PLACES table and answers ADDRESS for any other point, and
 * DeviceImages takes Picasso's image requests. home sets the device's last known position and the
 * location permissions, builds MainActivity, keeps its controller in main for openSearch to pause
 * and stop, and returns the activity with its GoogleMap. Map callbacks and server calls finish
 * asynchronously, so their results are polled with waitUntil.
 */
package com.cytenor.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.cytenor.app.TestSupport.waitUntil
import com.cytenor.app.dialogs.ConfirmBottomSheetDialog
import com.cytenor.app.model.Driver
import com.cytenor.app.ui.FindDriverActivity
import com.cytenor.app.ui.LocationActivity
import com.cytenor.app.ui.MainActivity
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.apphelper.AppConstant
import com.cytenor.app.views.CustomTextView
import com.cytenor.app.views.MyEditText
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import com.squareup.picasso.RequestHandler.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.util.Collections
import java.util.Locale

/**
 * The device's geocoder: known places, and an address line for any point. Its network lookup by
 * point blocks, so it refuses the main thread.
 */
@Implements(Geocoder::class)
class PlacesGeocoder {
    /**
     * Robolectric calls this in place of Geocoder.getFromLocation. The check throws
     * IllegalStateException on the main looper, so a reverse lookup started on the UI thread fails
     * the test. A point matches a place only when it equals that place's LatLng exactly; HERE
     * (30.05, 31.24) matches neither entry and gets ADDRESS.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        check(Looper.myLooper() != Looper.getMainLooper()) { "blocking lookup on the main thread" }
        val place = MapTest.PLACES.entries.firstOrNull { it.value == LatLng(latitude, longitude) }
        return listOf(address(latitude, longitude, place?.key ?: MapTest.ADDRESS))
    }

    /**
     * This is an exact, case-sensitive key lookup in PLACES; any other name, such as "Nowhere at
     * all", gives an empty list.
     */
    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
            MapTest.PLACES[locationName]?.let { listOf(address(it.latitude, it.longitude, locationName)) } ?: emptyList()

    /**
     * Builds an English-locale Address that holds the point and one address line at index 0.
     */
    private fun address(latitude: Double, longitude: Double, line: String) = Address(Locale.ENGLISH).apply {
        this.latitude = latitude
        this.longitude = longitude
        setAddressLine(0, line)
    }
}

/** The device's image loading: records each address asked for and serves a small picture from the web. */
class DeviceImages : RequestHandler() {
    /**
     * Picasso may write to the list from its own threads while the test reads it, hence the
     * synchronized wrapper.
     */
    val asked: MutableList<String> = Collections.synchronizedList(ArrayList<String>())

    /**
     * Every request Picasso offers this handler is recorded, even one it declines; the handler
     * takes only https addresses.
     */
    override fun canHandleRequest(data: Request): Boolean {
        asked.add(data.uri.toString())
        return data.uri.scheme == "https"
    }

    /**
     * Answers each accepted request with a blank 4-by-4 ARGB_8888 bitmap marked as loaded from the
     * network, so nothing is downloaded.
     */
    override fun load(request: Request, networkPolicy: Int) =
            Result(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlacesGeocoder::class])
class MapTest {

    companion object {
        const val ADDRESS = "Tahrir Square, Cairo"
        const val PLACE = "Cairo Tower"
        val PLACE_POINT = LatLng(30.0459, 31.2243)
        const val SOUTH_WEST_PLACE = "Copacabana Beach"
        /**
         * Both coordinates are negative, so the search test that uses this point covers a negative
         * latitude and a negative longitude.
         */
        val SOUTH_WEST_POINT = LatLng(-22.9711, -43.1822)
        val PLACES = mapOf(PLACE to PLACE_POINT, SOUTH_WEST_PLACE to SOUTH_WEST_POINT)
        /**
         * The device position set as the last known fix; it differs from PLACE_POINT, so a tap at
         * it reverse-geocodes to ADDRESS.
         */
        val HERE = LatLng(30.05, 31.24)
    }

    /**
     * Set by home and used by openSearch to pause and stop the map screen.
     */
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() = TestSupport.useServer()

    private fun home(withFix: Boolean, granted: Boolean = true): Pair<MainActivity, GoogleMap> {
        val application = RuntimeEnvironment.getApplication()
        if (withFix) {
            // The fix is stamped with the current wall-clock time and the elapsed realtime, and it
            // is stored as the GPS provider's last known location before the activity is built, so
            // it is already there when the activity first asks.
            val fix = Location(LocationManager.GPS_PROVIDER)
            fix.latitude = HERE.latitude
            fix.longitude = HERE.longitude
            fix.time = System.currentTimeMillis()
            fix.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            shadowOf(application.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        }
        if (granted) {
            main = MainScreenTest.mainControllerWithStoredUser()
        } else {
            TestSupport.signIn(application)
            shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            main = Robolectric.buildActivity(MainActivity::class.java).setup()
        }
        val activity = main.get()
        // The test waits for the map to centre on HERE only when there is both a fix and
        // permission.
        return Pair(activity, map(activity, withFix && granted))
    }

    private fun map(activity: MainActivity, centred: Boolean): GoogleMap {
        var map: GoogleMap? = null
        // getMapAsync hands over the map in a later callback, so the map is captured in a local
        // and polled.
        activity.findViewById<MapView>(R.id.map).getMapAsync { map = it }
        waitUntil { map != null }
        if (centred) waitUntil { map!!.cameraTarget == HERE }
        return map!!
    }

    @Test
    fun locationStartsOnceThePermissionIsGranted() {
        // Started-for-result intents are then read one by one until the permission request
        // appears; if they run out first, first() throws NoSuchElementException.
        val (activity, map) = home(withFix = true, granted = false)
        // The device's permission screen: the user grants what it asks for.
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }
                .first { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
        // The test grants exactly the names the request carries and replies PERMISSION_GRANTED for
        // each of them.
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertTrue(names.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
        // The map was built without waiting for centring, so reaching HERE here shows that the
        // grant let the activity use the stored fix.
        waitUntil { map.cameraTarget == HERE }
    }

    private fun tapMapCentre(activity: MainActivity) = tapCentre(activity.findViewById<MapView>(R.id.map))

    private fun tapCentre(view: View) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down event and then an up event at the view's centre make one full tap; the
            // coordinates come from layout, so the view must already be measured.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.width / 2f, view.height / 2f, 0))
        }
    }

    /**
     * Returns null until the sheet has been added to the fragment manager.
     */
    private fun confirmSheet(activity: MainActivity) =
            activity.supportFragmentManager.fragments.filterIsInstance<ConfirmBottomSheetDialog>().firstOrNull()

    private fun confirmedPickup(activity: MainActivity): String {
        waitUntil { confirmSheet(activity)?.view != null }
        return confirmSheet(activity)!!.view!!.findViewById<CustomTextView>(R.id.tvPlaceFrom).text.toString()
    }

    @Test
    fun mapCentresOnTheDeviceAndResetClearsThePins() {
        val (activity, map) = home(withFix = true)
        // The camera is first moved away, to (1, 1) at zoom 5, so a camera back at HERE proves
        // that the current-location button moved it.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(1.0, 1.0), 5f))
        activity.findViewById<View>(R.id.ivCurrentLocation).performClick()
        assertEquals(HERE, map.cameraTarget)
        tapMapCentre(activity)
        assertFalse(map.markers.isEmpty())
        activity.findViewById<View>(R.id.ivResetMap).performClick()
        assertTrue(map.markers.isEmpty())
    }

    @Test
    fun mapTapPinsThePickupAndAsksToConfirmIt() {
        val (activity, map) = home(withFix = true)
        tapMapCentre(activity)
        // HERE matches no PLACES entry, so the pickup text is ADDRESS and the first marker sits
        // exactly at HERE.
        assertEquals(ADDRESS, confirmedPickup(activity))
        assertEquals(HERE, map.markers[0].position)
    }

    @Test
    fun withoutALocationFixATapAsksToEnableLocation() {
        val (activity, map) = home(withFix = false)
        tapMapCentre(activity)
        assertEquals(activity.getString(R.string.enable_gps_message), ShadowToast.getTextOfLatestToast())
        assertTrue(map.markers.isEmpty())
    }

    /**
     * One tap on the search row, then the lifecycle a device runs while the search screen is in
     * front: the map screen is paused, and stopped too unless the search screen floats over it.
     */
    private fun openSearch(): LocationActivity {
        tapCentre(main.get().findViewById(R.id.lySearch))
        // Every started activity is drained, so the assertion also proves that the tap opened
        // exactly one screen, a LocationActivity.
        val started = generateSequence { shadowOf(main.get()).nextStartedActivity }.toList()
        assertEquals(listOf(LocationActivity::class.java.name), started.map { it.component!!.className })
        main.pause()
        val screen = Robolectric.buildActivity(LocationActivity::class.java, started[0]).setup().get()
        if (!screen.window.isFloating) main.stop()
        return screen
    }

    @Test
    fun searchScreenPinsATypedPlaceOrSaysItIsUnknown() {
        val (activity, map) = home(withFix = true)
        val screen = openSearch()
        screen.findViewById<MyEditText>(R.id.edtPlace).setText("Nowhere at all")
        screen.findViewById<View>(R.id.btnSearch).performClick()
        assertEquals(screen.getString(R.string.place_not_found), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        screen.findViewById<MyEditText>(R.id.edtPlace).setText(PLACE)
        screen.findViewById<View>(R.id.btnSearch).performClick()
        assertTrue(screen.isFinishing)
        // The typed name is exactly PLACE, so the geocoder returns PLACE_POINT and the pickup line
        // is the name itself.
        assertEquals(PLACE, confirmedPickup(activity))
        assertEquals(PLACE_POINT, map.markers[0].position)
    }

    @Test
    fun searchAfterComingBackToTheMapPinsAPlaceSouthAndWest() {
        val (activity, _) = home(withFix = true)
        // Row 1 opens the trips page and back returns to home, so the map checked next belongs to
        // the home page shown again.
        MainScreenTest.openRow(activity, 1)
        activity.onBackPressed()
        // The map is fetched again from the MapView now in the layout, without waiting for
        // centring.
        val map = map(activity, centred = false)
        val screen = openSearch()
        screen.findViewById<MyEditText>(R.id.edtPlace).setText(SOUTH_WEST_PLACE)
        screen.findViewById<View>(R.id.btnSearch).performClick()
        assertEquals(SOUTH_WEST_PLACE, confirmedPickup(activity))
        assertEquals(SOUTH_WEST_POINT, map.markers[0].position)
    }

    @Test
    fun searchScreenCurrentLocationRowCentresOnTheDevice() {
        val (activity, map) = home(withFix = true)
        // The camera is moved away as in the reset test, so HERE afterwards can only come from the
        // current-location row.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(1.0, 1.0), 5f))
        val screen = openSearch()
        screen.findViewById<View>(R.id.lyCurrentLocation).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(HERE, map.cameraTarget)
        assertEquals(HERE, map.markers[0].position)
        assertEquals(ADDRESS, confirmedPickup(activity))
    }

    @Test
    fun confirmingFindsTheNearestDriverWhoCanBeCalled() {
        val (activity, _) = home(withFix = true)
        tapMapCentre(activity)
        confirmedPickup(activity)
        confirmSheet(activity)!!.view!!.findViewById<View>(R.id.btnConfirm).performClick()
        // Finding the driver is a server call, so the started activity is polled with peek and
        // then taken with nextStartedActivity.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val found = shadowOf(activity).nextStartedActivity
        assertEquals(FindDriverActivity::class.java.name, found.component!!.className)
        val driver = found.getSerializableExtra(AppConfigHelper.DRIVER_INTTENT) as Driver
        // Expects the nearest driver that the server returns to have id "1".
        assertEquals("1", driver.id)

        val images = DeviceImages()
        // Reflection swaps Picasso's static singleton for an instance that sends requests through
        // DeviceImages, so the screen's image load is recorded; the field is set back to null once
        // a request has been seen, before the assertions.
        val singleton = Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }
        singleton.set(null, Picasso.Builder(activity).addRequestHandler(images).build())
        val screen = Robolectric.buildActivity(FindDriverActivity::class.java, found).setup().get()
        waitUntil { images.asked.isNotEmpty() }
        singleton.set(null, null)
        // Exactly one address was asked for: AppConstant.IMAGE_URL followed by the driver's pic
        // value.
        assertEquals(listOf(AppConstant.IMAGE_URL + driver.pic), images.asked)
        assertEquals(driver.name, screen.findViewById<CustomTextView>(R.id.tvDriverName).text.toString())
        assertEquals(driver.phone, screen.findViewById<CustomTextView>(R.id.tvDriverPhone).text.toString())
        // For a distance of at least five characters, the label is the first five characters of
        // the number's text, cut and not rounded, followed by the km string.
        assertEquals(driver.distance.toString().substring(0, 5) + screen.getString(R.string.km),
                screen.findViewById<CustomTextView>(R.id.tvDriverTime).text.toString())
        screen.findViewById<View>(R.id.lyDriverPhone).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // ACTION_DIAL with a tel: URI only opens the dialler with the number filled in; it places
        // no call.
        assertEquals("tel:" + driver.phone, dial.dataString)
        screen.findViewById<View>(R.id.btnOK).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun noDriverNearbyShowsNoDriverFound() {
        val (activity, _) = home(withFix = true)
        // useServer is called again with noDrivers set after the map is up, and the confirm below
        // must then end in the no_driver_found toast.
        TestSupport.useServer(noDrivers = true)
        tapMapCentre(activity)
        confirmedPickup(activity)
        confirmSheet(activity)!!.view!!.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.no_driver_found) }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun driverDistanceIsCutToFiveCharactersThenKm() {
        // 12.34567 is cut to its first five characters, "12.34", while 3.5 has fewer than five and
        // stays "3.5".
        for ((distance, text) in listOf(12.34567 to "12.34", 3.5 to "3.5")) {
            val driver = Driver()
            driver.distance = distance
            val intent = Intent(RuntimeEnvironment.getApplication(), FindDriverActivity::class.java)
                    .putExtra(AppConfigHelper.DRIVER_INTTENT, driver)
            val screen = Robolectric.buildActivity(FindDriverActivity::class.java, intent).setup().get()
            assertEquals(text + screen.getString(R.string.km), screen.findViewById<CustomTextView>(R.id.tvDriverTime).text.toString())
        }
    }
}
