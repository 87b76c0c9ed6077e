/*
 * Shows a map centred on the device, lets the user pick a point, confirms it in a bottom sheet and
 * then asks the server for a nearby driver. Control runs from onCreateView and getMapAsync to
 * onMapReady, which checks permissions and builds the GoogleApiClient; its onConnected goes
 * through checkPermissions to getMyLocation, which starts fused updates into onLocationChanged. A
 * tap (onMapClick) or an RxBus event (animateMarkerCustomLocation) records the pick in
 * markerPoints and markersList, and drawLine copies it into points before showConfirm geocodes it
 * and opens ConfirmBottomSheetDialog. The dialog calls back onConfirmBottomClicked, which runs
 * getNearDriver and opens FindDriverActivity with the result. The AsyncTask chain of FetchUrl or
 * DownloadTask into ParserTask downloads a directions JSON, draws the route and also ends in
 * showConfirm.
 */
package com.cytenor.app.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.cytenor.app.R
import com.cytenor.app.dialogs.ConfirmBottomSheetDialog
import com.cytenor.app.model.Driver
import com.cytenor.app.model.Route
import com.cytenor.app.ui.FindDriverActivity
import com.cytenor.app.ui.LocationActivity
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.apphelper.RxBus
import com.cytenor.app.util.apphelper.ValidateData
import com.cytenor.app.util.dialogshelper.DialogsHelper
import com.cytenor.app.util.maps.DirectionsJSONParser
import com.cytenor.app.util.maps.MapAnimator
import com.cytenor.app.util.webservicehelper.ApiEndPoint
import com.cytenor.app.util.webservicehelper.ApiEndpointInterface

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import org.json.JSONObject

/**
 * The fragment is its own listener for the map, the location client, the confirm dialog and its
 * views, so every callback below reads and writes the same fields on the main thread, apart from
 * the AsyncTask background steps.
 */
class HomeFragment : Fragment(),
    OnMapReadyCallback,
    GoogleMap.OnMapClickListener,
    GoogleMap.OnMarkerClickListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener,
    ConfirmBottomSheetDialog.ConfirmBottomSheetListener,
    View.OnClickListener,
    View.OnTouchListener {


    private lateinit var lyContainer: RelativeLayout
    private lateinit var map: MapView
    private var lat: Double = 0.toDouble()
    private var lng: Double = 0.toDouble()
    /**
     * Latest device fix, written by getMyLocation and onLocationChanged; while it is null, taps,
     * bus commands and FetchUrl show the enable-GPS toast instead of acting.
     */
    private var myLocation: Location? = null
    /**
     * Null until setUpGClient runs, and replaced by a fresh client on each call to it; the many
     * connect() calls elsewhere go to whichever client is current.
     */
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Last position moved to, set by animateMarker, animateMarkerCustomLocation and drawLine;
     * being lateinit, reading it before any of these runs throws.
     */
    private lateinit var latLng: LatLng
    private var objAutocompleteFilter: AutocompleteFilter? = null
    private var newTripAutocompleteContainer: PlaceAutocompleteFragment? = null
    private var location: LatLng? = null
    /**
     * Makes the camera jump to the device location only on the first fix; it is only ever set to
     * true, so later fixes never move the camera by themselves.
     */
    private var isZoom: Boolean = false
    private var mCurrLocationMarker: Marker? = null
    /**
     * Null until onMapReady; most uses go through !! inside try blocks, so calls made before the
     * map is ready are swallowed by their catch.
     */
    private var mGoogleMap: GoogleMap? = null
    /**
     * Created in onMapReady and holds the current pick; after drawLine it holds the picked point
     * twice, so the size >= 1 check in onMapClick clears it on the next tap.
     */
    private lateinit var markerPoints: ArrayList<LatLng>
    /**
     * Shared by onMapClick and animateMarkerCustomLocation; the icon set on a first pick stays on
     * this object for every later marker it places.
     */
    private var options = MarkerOptions()
    private var objPolyline: Polyline? = null

    /**
     * Most recent confirm sheet opened by showConfirm; the fragment is passed as its listener, so
     * confirming lands in onConfirmBottomClicked.
     */
    private var bottomSheetDialog: ConfirmBottomSheetDialog? = null
    private val latlngs = ArrayList<LatLng>()

    private val markersOptions: ArrayList<MarkerOptions> = arrayListOf()
    /**
     * Every point ParserTask decodes is appended here and nothing removes them, so zoomRoute fits
     * the camera to all routes parsed since the fragment was created.
     */
    private val listPoints = arrayListOf<LatLng>()
    /**
     * Markers placed for a pick; a size of exactly one is what lets onMapClick and
     * animateMarkerCustomLocation go on to drawLine.
     */
    private val markersList = arrayListOf<Marker>()

    /**
     * These five fields are filled by ParserTask from the Directions legs, distance as the value
     * in metres and time as the value in seconds, each with its display text.
     */
    private var distanceText: String? = null
    private var timeText: String? = null
    private var disttance: Long? = 0
    private var cost: Double? = 0.0
    private var time: Long? = 0

    /**
     * Request codes: the first is matched in onActivityResult for the location-settings dialog,
     * the second is used by checkPermissions.
     */
    private val REQUEST_CHECK_SETTINGS_GPS = 0x1
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 0x2
    /**
     * getDirectionsUrl appends to this list and returns the list itself, so it grows by one URL
     * per call and earlier URLs stay in it.
     */
    private var routes = arrayListOf<String>()
    private var routesList = arrayListOf<String>()
    /**
     * Written twice: ParserTask stores the start_address of the last leg, and showConfirm later
     * overwrites it with the geocoded address of points[0].
     */
    private var locationFrom: String? = null
    private var locationTo: String? = null
    private var endLatLng: LatLng? = null
    /**
     * The points a route is built from: drawLine resets it to the single picked point, and
     * ParserTask replaces it with the decoded points of the last route.
     */
    private var points: ArrayList<LatLng>? = arrayListOf<LatLng>()
    /**
     * Bus subscription made in init; onDestroy disposes it, and nothing else does, so the handler
     * keeps running across view recreation.
     */
    private var disposable: Disposable? = null


    /**
     * Subscribes when the fragment is constructed, before any view, map or client exists; events
     * that arrive before onMapReady and setUpGClient hit a null or uninitialised field and end in
     * the catch below.
     */
    init {
        disposable = RxBus.subscribe {
            try {
                if (it is String) {
                    val org = it.toString()
                    if (ValidateData.isValid(org)) {
                        // Every valid String command first asks the current client to connect; if
                        // setUpGClient has not yet run, the !! throws here and the command is
                        // dropped by the catch.
                        googleApiClient!!.connect()
                        // CURRENT_LOCATION_VM pins the device position as a new pick, through the
                        // same path as a tapped point, and so goes on to the confirm sheet.
                        if (org.equals(AppConfigHelper.CURRENT_LOCATION_VM)) {
                            if (myLocation != null) {
                                val latitude = myLocation!!.latitude
                                val longitude = myLocation!!.longitude
                                var latLng = LatLng(latitude, longitude)
                                animateMarkerCustomLocation(latLng)
                            } else {
                                Toast.makeText(
                                    activity,
                                    resources.getString(R.string.enable_gps_message),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else if (org == AppConfigHelper.PICK_LOCATION_VM) {
                            // PICK_LOCATION_VM only moves the camera to the device position;
                            // existing picks and markers stay on the map.
                            if (myLocation != null) {
                                this.animateMarker()
                            } else {
                                Toast.makeText(
                                    activity,
                                    resources.getString(R.string.enable_gps_message),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                } else if (it is LatLng) {
                    // A LatLng on the bus replaces any pick with that point, for example a place
                    // chosen in LocationActivity.
                    animateMarkerCustomLocation(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The route's placeFromLocation is the point that showConfirm put into the Route, so the
     * driver search is centred on the confirmed pick.
     */
    override fun onConfirmBottomClicked(route: Route) {
        try {
            getNearDriver(route.placeFromLocation.latitude, route.placeFromLocation.longitude)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returning false lets the touch event keep propagating. LocationActivity opens once, when the
     * touch ends.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        if (v?.id == R.id.lySearch && event?.action == MotionEvent.ACTION_UP) {
            AppConfigHelper.gotoActivity(activity!!, LocationActivity::class.java, false)
        }

        return false
    }


    /**
     * Returning true consumes marker taps, so the map's default action of centring and opening an
     * info window does not run.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        return true
    }

    /**
     * Each tap starts a new pick: with markerPoints holding two entries after a previous pick, the
     * map, markers and picks are cleared first, and the tapped point becomes the only pick.
     */
    override fun onMapClick(point: LatLng?) {
        try {
            if (myLocation != null) {
                if (markerPoints.size >= 1) {
                    markerPoints.clear()
                    markersList.clear()
                    mGoogleMap!!.clear()

                }
                markerPoints.add(point!!)
                options.position(point)

                // After the clear above, the tapped point is always the first entry, so it gets
                // the ic_location icon and is recorded in markersList.
                if (markerPoints.size == 1) {
                    var vectorDrawable = resources.getDrawable(R.drawable.ic_location)
                    var icon = bitmapDescriptorFromVector(vectorDrawable!!)
                    options.icon(icon)
                    markersList.add(mGoogleMap!!.addMarker(options))
                }
                mGoogleMap!!.addMarker(options)
                // With one recorded marker, drawLine copies the pick into points and opens the
                // confirm sheet.
                if (markersList.size == 1) {
                    drawLine()
                }
            } else {
                Toast.makeText(
                    activity,
                    resources.getString(R.string.enable_gps_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Destroys the MapView itself, so the map stays unusable until a new view is created and
     * onCreate is called on a fresh MapView.
     */
    private fun clearMap() {
        try {
            map.onDestroy()
            mGoogleMap!!.clear()
            lyContainer.visibility = View.GONE

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns the first pick into the route origin: for a tap at (12.97, 77.59), markerPoints
     * becomes [(12.97, 77.59), (12.97, 77.59)], points becomes [(12.97, 77.59)] and showConfirm
     * uses that point.
     */
    private fun drawLine() {
        try {
            var lat = markerPoints[0].latitude
            var lng = markerPoints[0].longitude
            latLng = LatLng(lat, lng)
            points!!.clear()
            // Appending the point a second time leaves markerPoints at size two, which is what
            // makes the next tap clear the old pick.
            markerPoints.add(latLng)
            var options = MarkerOptions()

            options.position(latLng)
            points!!.add(latLng)
            if (markersList.size == 1) {
                showConfirm()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure here, such as an empty markerPoints, tears down the map view and hides
            // the container.
            this.clearMap()
        }
    }


    override fun Location(lat: Double, lng: Double): Any {
        return Location(lat, lng)
    }

    /**
     * Blocking GET of strUrl that returns the body as text; it is only called from the
     * doInBackground of FetchUrl and DownloadTask, off the main thread.
     */
    @Throws(IOException::class)
    private fun downloadUrl(strUrl: String): String {
        var data = ""
        var iStream: InputStream? = null
        var urlConnection: HttpURLConnection? = null
        try {
            val url = URL(strUrl)

            // Creating an http connection to communicate with url
            urlConnection = url.openConnection() as HttpURLConnection

            // Connecting to url
            urlConnection.connect()
            urlConnection.connectTimeout = 100000
            urlConnection.readTimeout = 100000
            urlConnection.requestMethod = "GET"

            // Reading data from url
            iStream = urlConnection.inputStream

            val br = BufferedReader(InputStreamReader(iStream))
            val sb = StringBuilder()
            var line = br.readLine()
            while (line != null) {
                line = br.readLine()
                if (line != null) {
                    sb.append(line)
                }
            }

            data = "{$sb"

            Log.d("downloadUrl", data)
            br.close()

        } catch (e: Exception) {
            Log.d("Exception", e.toString())
        } finally {
            iStream!!.close()
            urlConnection!!.disconnect()
        }
        return data
    }


    /**
     * Builds a Directions request; for origin (12.97, 77.59) and destination (13.01, 77.62) the
     * query starts "origin=12.97,77.59&destination=13.01,77.62&sensor=false".
     */
    private fun getUrl(origin: LatLng, dest: LatLng): String {
        val str_origin = "origin=" + origin.latitude + "," + origin.longitude
        val str_dest = "destination=" + dest.latitude + "," + dest.longitude
        val sensor = "sensor=false"
        val parameters = "$str_origin&$str_dest&$sensor"
        val apiKey = "YOUR_API_KEY"
        val url =
            "https://maps.googleapis.com/maps/api/directions/json?$parameters&key=$apiKey"

        return url
    }

    /**
     * Runs each time the map becomes ready; markerPoints is recreated here, so picks never outlive
     * a map instance.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        try {
            mGoogleMap = googleMap
            mGoogleMap!!.setOnMarkerClickListener(this)
            mGoogleMap!!.setOnMapClickListener(this)
            markerPoints = ArrayList()

            // The permissions are requested with request code 1. The result comes back to this
            // fragment's onRequestPermissionsResult, which sets up the client once fine location
            // is granted.
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    activity!!,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    1
                )
            } else {
                // This only holds until the else branch further down, which turns the button off
                // again once the client has been set up.
                val uISettings = mGoogleMap!!.uiSettings
                uISettings.isMyLocationButtonEnabled = true
            }

            // Setup goes ahead when either location permission is held; only with both denied does
            // it return and wait for onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(
                    activity!!,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                return
            } else {
                setUpGClient()
                if (mGoogleMap != null) {
                    if (ActivityCompat.checkSelfPermission(
                            activity!!,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        != PackageManager.PERMISSION_GRANTED
                        &&
                        ActivityCompat.checkSelfPermission(
                            activity!!,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                }
                // Shows the device-location layer; the map's own button is turned off, and the
                // layout's ivCurrentLocation button recenters through animateMarker instead.
                mGoogleMap!!.isMyLocationEnabled = true
                val uISettings = mGoogleMap!!.uiSettings
                uISettings.isMyLocationButtonEnabled = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Fetches data from url passed
    private inner class FetchUrl : AsyncTask<String, Void, String>() {

        /**
         * Downloads only once a device fix exists; without one, data stays empty and ParserTask
         * receives an empty string.
         */
        override fun doInBackground(vararg url: String): String {

            // For storing data from web service
            var data = ""

            try {
                if (myLocation != null) {
                    // Fetching the data from web service
                    data = downloadUrl(url[0])
                } else {
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.enable_gps_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            } catch (e: Exception) {
                Log.d("Background Task", e.toString())
            }

            return data
        }

        /**
         * Parsing is started only after the download finishes, so the two tasks always run one
         * after the other.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            val parserTask = ParserTask()
            parserTask.execute(result)
        }
    }

    /**
     * DirectionsJSONParser returns one list per route, each a list of maps whose "lat" and "lng"
     * entries are numbers as strings; onPostExecute turns them into map points.
     */
    private inner class ParserTask : AsyncTask<String, Int, List<List<HashMap<String, String>>>>() {

        // Parsing the data in non-ui thread
        override fun doInBackground(vararg jsonData: String): List<List<HashMap<String, String>>>? {

            var jObject: JSONObject
            var routes: List<List<HashMap<String, String>>>? = null

            try {
                jObject = JSONObject(jsonData[0])
                val parser = DirectionsJSONParser()

                // Starts parsing the response
                routes = parser.parse(jObject)

                // Every leg of every route overwrites the same fields, so with two routes of one
                // leg each, the values left are those of the second route's leg.
                val routez = jObject.getJSONArray("routes")
                val size = routez.length()
                for (i in 0 until size) {
                    val legs = (routez.get(i) as JSONObject).getJSONArray("legs")
                    val legz = legs.length()
                    for (j in 0 until legz) {
                        // The distance and duration objects are re-parsed from their string form
                        // before reading "value" and "text".
                        val distObj = JSONObject(legs.getJSONObject(j).getString("distance"))
                        val durObj = JSONObject(legs.getJSONObject(j).getString("duration"))
                        disttance = distObj.getLong("value") //distance in meter since google maps provides distance in meters
                        // Duration value in seconds.
                        time = durObj.getLong("value")
                        distanceText = distObj.getString("text")
                        timeText = durObj.getString("text")
                        locationFrom = legs.getJSONObject(j).getString("start_address")
                        locationTo = legs.getJSONObject(j).getString("end_address")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return routes
        }

        // Executes in UI thread, after the parsing process
        override fun onPostExecute(result: List<List<HashMap<String, String>>>) {

            // With no routes, lineOptions stays null and the else branch falls back to drawLine
            // with the user's pick.
            try {
                var lineOptions: PolylineOptions? = null


                // Traversing through all the routes
                for (aResult in result) {
                    // Recreated for each route, so after the loop points holds only the last
                    // route, while listPoints collects the points of every route.
                    points = arrayListOf<LatLng>()
                    lineOptions = PolylineOptions()

                    // Fetching i-th route
                    val path = aResult

                    // Fetching all the points in i-th route
                    for (j in path.indices) {
                        val point = path[j]

                        // A map without a "lat" or "lng" entry makes parseDouble throw; the outer
                        // catch then skips drawing altogether.
                        val lat = java.lang.Double.parseDouble(point["lat"])
                        val lng = java.lang.Double.parseDouble(point["lng"])
                        val position = LatLng(lat, lng)
                        points!!.add(position)

                        listPoints.add(position)

                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points)
                    lineOptions.width(4f)
                    lineOptions.color(Color.RED)
                }

                // Drawing polyline in the Google Map for the route
                if (lineOptions != null) {

                    // Get the boundary latlngs
                    val builder = LatLngBounds.Builder()
                    // The bounds come from the last route only, and building them needs at least
                    // one point.
                    for (jj in points!!.indices) {
                        builder.include(points!![jj])
                    }
                    val bounds = builder.build()
                    // Fits the bounds with 10 px of padding; moveCamera with bounds needs the map
                    // to be laid out, otherwise it throws and the outer catch ends the method.
                    val cu = CameraUpdateFactory.newLatLngBounds(bounds, 10)

                    val polylineOptions = PolylineOptions()
                    polylineOptions.addAll(points!!)
                    polylineOptions.width(5f)
                    polylineOptions.color(Color.BLACK)
                    // The black line of width 5 is the only polyline this method adds to the map.
                    mGoogleMap!!.addPolyline(polylineOptions)

                    // Move the camera to the route bounds
                    mGoogleMap!!.moveCamera(cu)

                    // Set the zoom level
                    mGoogleMap!!.animateCamera(CameraUpdateFactory.zoomTo(14f), 10, null)

                    // Refits the camera to every point parsed so far, with the wider 100 px
                    // padding of zoomRoute.
                    zoomRoute(mGoogleMap, listPoints)
                    // Opens the confirm sheet for points[0], the first point of the last route.
                    showConfirm()
                } else {
                    try {
                        // drawLine needs at least one entry in markerPoints; without one it throws
                        // internally and destroys the map view.
                        drawLine()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rasterises a vector drawable at its intrinsic size into an ARGB_8888 bitmap, which keeps
     * transparency, for use as a marker icon; a drawable with no intrinsic size reports -1 and
     * createBitmap then throws.
     */
    private fun bitmapDescriptorFromVector(vectorDrawable: Drawable): BitmapDescriptor {
        vectorDrawable.setBounds(
            0,
            0,
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight
        );
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        );
        val canvas = Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @SuppressWarnings("MissingPermission")
    @Synchronized
    fun setUpGClient() {
        try {
            // Client id 0 is passed to auto-manage. Each call disconnects and replaces the previous
            // client.
            googleApiClient?.disconnect()
            googleApiClient =
                    GoogleApiClient.Builder(activity!!).enableAutoManage(
                        activity!!,
                        0,
                        this
                    )
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API).build()
            // Auto-management is stopped right after the build, so connecting and disconnecting
            // are driven by the explicit calls here and elsewhere in the fragment.
            googleApiClient!!.stopAutoManage(activity!!)
            googleApiClient!!.disconnect()
            // Connecting leads, asynchronously, to onConnected, then checkPermissions and
            // getMyLocation.
            googleApiClient!!.connect()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by the fused provider about once a second once getMyLocation has requested updates;
     * the first fix centres the camera.
     */
    override fun onLocationChanged(location: Location) {
        myLocation = location
        // connect() on a client that is already connected has no effect, so this only matters
        // after a disconnect.
        googleApiClient!!.connect()

        if (!isZoom) {
            animateMarker()
            isZoom = true
        }
    }

    /**
     * Public hook to rebuild the client and restart the location flow.
     */
    fun startConnection() {
        setUpGClient()
    }

    /**
     * Requires setUpGClient to have run first, because of the !!. Disconnecting stops the update
     * stream until connect is called again.
     */
    fun disConnect() {
        googleApiClient!!.disconnect()
    }

    /**
     * A connected client goes through checkPermissions before any location is read.
     */
    override fun onConnected(bundle: Bundle?) {
        checkPermissions()
    }

    /**
     * Does nothing unless the client is connected and fine location is granted; every step runs on
     * the calling thread except the settings callback.
     */
    private fun getMyLocation() {
        try {

            if (googleApiClient != null) {
                if (googleApiClient!!.isConnected) {
                    if (ContextCompat.checkSelfPermission(
                            activity!!,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        // The last known location can be null, for example on a device with no
                        // recent fix; updates then fill myLocation later.
                        myLocation =
                            LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
                        val locationRequest = LocationRequest()
                        // Both intervals are 1000 ms, so high-accuracy fixes arrive about once a
                        // second.
                        locationRequest.interval = 1000
                        locationRequest.fastestInterval = 1000
                        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                        val builder =
                            LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
                        // Shows the settings dialog without a "never" choice.
                        builder.setAlwaysShow(true)
                        // Updates are delivered to this fragment's onLocationChanged.
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                            googleApiClient,
                            locationRequest,
                            this
                        )
                        val result = LocationServices.SettingsApi.checkLocationSettings(
                            googleApiClient, builder.build()
                        )
                        // Runs when the settings check completes; SUCCESS re-reads the last
                        // location and performs the one-time zoom if no fix has done it yet.
                        result.setResultCallback { result ->
                            val status: Status = result.status
                            when (status.statusCode) {
                                LocationSettingsStatusCodes.SUCCESS -> {
                                    if (ContextCompat.checkSelfPermission(
                                            activity!!,
                                            android.Manifest.permission.ACCESS_FINE_LOCATION
                                        )
                                        == PackageManager.PERMISSION_GRANTED
                                    ) {

                                        myLocation =
                                            LocationServices.FusedLocationApi.getLastLocation(
                                                googleApiClient
                                            )
                                    }
                                    if (!isZoom) {
                                        animateMarker()
                                        isZoom = true
                                    }
                                }
                                // The system dialog asks the user to turn location on; its result
                                // comes back with REQUEST_CHECK_SETTINGS_GPS. Other status codes
                                // are ignored.
                                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                                    status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS_GPS)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same query format as getUrl, but the URL is added to the shared routes list, and that list,
     * with every URL added before, is returned.
     */
    private fun getDirectionsUrl(origin: LatLng, dest: LatLng): ArrayList<String> {

        // Origin of route
        val str_origin = "origin=" + origin.latitude + "," + origin.longitude

        // Destination of route
        val str_dest = "destination=" + dest.latitude + "," + dest.longitude

        // Sensor disabled
        val sensor = "sensor=false"

        // Building the parameters to the web service
        val parameters = "$str_origin&$str_dest&$sensor"

        // Building the url to the web service
        val API_KEY = "YOUR_API_KEY"
        val url =
            "https://maps.googleapis.com/maps/api/directions/json?$parameters&key=$API_KEY"
        routes.add(url)
        return routes
    }

    /**
     * Centres the camera on myLocation at zoom 17 and does nothing while there is no fix; no
     * marker is placed.
     */
    private fun animateMarker() {
        try {
            if (myLocation != null) {
                val latitude = myLocation!!.latitude
                val longitude = myLocation!!.longitude
                latLng = LatLng(latitude, longitude)
                val options = MarkerOptions()
                options.position(latLng)
                // Unlike the bus path, this only moves the camera and leaves picks and markers as
                // they are.
                mGoogleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17F))
            }


        } catch (e: Exception) {
            // A failure, such as a null map, asks the client to connect again before logging.
            googleApiClient!!.connect()
            e.printStackTrace()
        }
    }

    /**
     * Replaces any pick with point: clears picks, markers and the map, recentres at zoom 17 and
     * then pins the point as a new pick.
     */
    private fun animateMarkerCustomLocation(point: LatLng) {
        try {
            markerPoints.clear()
            markersList.clear()
            mGoogleMap!!.clear()
            googleApiClient!!.connect()
            val latitude = point.latitude
            val longitude = point.longitude
            latLng = LatLng(latitude, longitude)
            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            mGoogleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17F))
            // The marker and route are only set for points with both coordinates non-zero, north or
            // south, east or west. The camera still moves for any point, because the animation
            // above runs before this check.
            if (point != null && point.latitude != 0.0 && point.longitude != 0.0) {
                // Both lists were cleared above, so this point is always the first entry; it
                // always gets the icon and always reaches drawLine.
                markerPoints.add(point)
                options.position(point)
                if (markerPoints.size == 1) {
                    var vectorDrawable = resources.getDrawable(R.drawable.ic_location)
                    var icon = bitmapDescriptorFromVector(vectorDrawable!!)
                    options.icon(icon)
                    markersList.add(mGoogleMap!!.addMarker(options))
                }
                mGoogleMap!!.addMarker(options)
                if (markersList.size == 1) {
                    drawLine()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the location-settings request code is handled; other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        when (requestCode) {
            REQUEST_CHECK_SETTINGS_GPS -> when (resultCode) {
                Activity.RESULT_OK -> {
                }
                // A cancel disconnects the client, which stops location updates; RESULT_OK needs
                // no action, since updates were already requested.
                Activity.RESULT_CANCELED -> googleApiClient!!.disconnect()
            }
        }
    }

    /**
     * Only fine location is checked; if it is granted, getMyLocation runs at once, otherwise the
     * request goes out with REQUEST_ID_MULTIPLE_PERMISSIONS.
     */
    private fun checkPermissions() {
        try {
            val permissionLocation = ContextCompat.checkSelfPermission(
                activity!!,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
            val listPermissionsNeeded = ArrayList<String>()
            if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (!listPermissionsNeeded.isEmpty()) {
                // A grant comes back through onRequestPermissionsResult, which builds a new
                // client, so onConnected and this check run once more before location is read.
                requestPermissions(
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_ID_MULTIPLE_PERMISSIONS
                )
            } else {
                getMyLocation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The grant is re-checked directly, so requestCode and grantResults are not used. The client
     * is set up here, as onMapReady skipped it while the permission was missing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        try {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                setUpGClient()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Connection failures and suspensions are ignored; only the connect() calls elsewhere in the
     * fragment try again.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    override fun onConnectionSuspended(i: Int) {}
    /**
     * Releases the map, drops the fix, disconnects the client and disposes the bus subscription,
     * so bus events no longer reach a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            clearMap()
            map.onDestroy()
            if (myLocation != null) {
                myLocation = null
            }
            if (googleApiClient != null) {
                googleApiClient?.disconnect()
            }

            map.visibility = View.GONE
            // The subscription is disposed only if it is still live.
            if (disposable != null) {
                if (!disposable!!.isDisposed) {
                    disposable?.dispose()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * The client is disconnected as the view is torn down; onMapReady sets it up again when the
     * view comes back. The bus subscription lives until onDestroy, so a view recreated from the
     * back stack still gets bus events.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            clearMap()

            if (googleApiClient != null) {
                googleApiClient?.disconnect()
            }
            lyContainer.visibility = View.GONE
            map.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * MapView must receive the host's lifecycle calls; this and the onResume, onPause, onLowMemory
     * and onSaveInstanceState overrides below forward them.
     */
    override fun onStop() {
        super.onStop()
        try {
            map.onStop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Fetches data from url passed
    inner class DownloadTask : AsyncTask<String, Void, String>() {

        /**
         * Same download as FetchUrl, but without the device-fix check, so it runs even before any
         * location is known.
         */
        override fun doInBackground(vararg url: String): String {

            // For storing data from web service
            var data = ""

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0])

            } catch (e: Exception) {
                Log.d("Background Task", e.toString())
            }

            return data
        }

        /**
         * Hands the downloaded text to ParserTask, which draws the route and opens the confirm
         * sheet.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            val parserTask = ParserTask()
            parserTask.execute(result)

        }
    }

    /**
     * Moves the camera so every point in lstLatLngRoute is visible with 100 px of padding.
     */
    fun zoomRoute(googleMap: GoogleMap?, lstLatLngRoute: List<LatLng>?) {

        try {
            // LatLngBounds.Builder.build throws when no point has been included, so a null or
            // empty list returns early.
            if (googleMap == null || lstLatLngRoute == null || lstLatLngRoute.isEmpty()) return

            val boundsBuilder = LatLngBounds.Builder()
            for (latLngPoint in lstLatLngRoute)
                boundsBuilder.include(latLngPoint)

            // Padding in pixels around the bounds.
            val routePadding = 100
            val latLngBounds = boundsBuilder.build()

            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(latLngBounds, routePadding)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the map and the current points to MapAnimator; without a map the user sees a toast
     * and nothing is animated.
     */
    private fun startAnim() {
        if (mGoogleMap != null) {
            MapAnimator.getInstance().animateRoute(mGoogleMap!!, points!!)
        } else {
            Toast.makeText(
                activity,
                getString(R.string.couldnt_complete_process),
                Toast.LENGTH_LONG
            ).show()
        }
    }


    /**
     * Forwarded so the map view resumes drawing and tracking.
     */
    override fun onResume() {
        super.onResume()

        try {
            map.onResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            map.onPause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        try {
            map.onLowMemory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from drawLine and from ParserTask once a route is drawn; each call opens a new sheet.
     */
    private fun showConfirm() {
        try {
            // The route is built from the first entry of points. If points is empty, this throws
            // and is caught, and no dialog appears. The address is looked up on the io scheduler
            // and the dialog opens on the main thread.
            val point = points?.get(0)!!
            Observable.fromCallable { getAddress(point.latitude, point.longitude) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ address ->
                    try {
                        // When geocoding fails, getAddress returns "" and the sheet still opens,
                        // showing that empty address.
                        locationFrom = address
                        val route = Route(locationFrom!!, point)
                        bottomSheetDialog = ConfirmBottomSheetDialog(route, this)
                        bottomSheetDialog!!.show(activity!!.supportFragmentManager, bottomSheetDialog!!.tag)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, { it.printStackTrace() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            map.onSaveInstanceState(outState)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the first address line for the coordinates, or "" if the lookup throws or finds
     * nothing.
     */
    fun getAddress(latitude: Double, longitude: Double): String {
        try {
            val geocoder = Geocoder(activity, Locale.getDefault())
            // This is a blocking network lookup, and it runs on the calling thread; showConfirm
            // calls it off the main thread.
            val obj = geocoder.getFromLocation(latitude, longitude, 1)
            // An empty result list makes obj[0] throw, which ends in the "" return below.
            val address = obj[0].getAddressLine(0)
            return address
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Initialising the maps API here lets BitmapDescriptorFactory and CameraUpdateFactory be used
     * before onMapReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Activity is passed as the Context needed for initialisation.
        MapsInitializer.initialize(activity)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        map = view.findViewById(R.id.map)
        lyContainer = view.findViewById(R.id.lyContainer)
        view.findViewById<ImageView>(R.id.ivResetMap).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.lySearch).setOnTouchListener(this)
        // MapView requires onCreate with the saved state before the map can be requested.
        map.onCreate(savedInstanceState)
        map.getMapAsync(this)
        view.findViewById<ImageView>(R.id.ivCurrentLocation).setOnClickListener(this)
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        map.getMapAsync(this)
        // Shows the container again after onDestroyView or clearMap hid it.
        lyContainer.visibility = View.VISIBLE
    }

    /**
     * Stores a Places autocomplete filter that limits results to one place type and one ISO 3166
     * two-letter country code.
     */
    private fun addAutocompleteFilter(placeType: Int, countryCode: String) {
        objAutocompleteFilter =
            AutocompleteFilter.Builder().setTypeFilter(placeType).setCountry(countryCode).build()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Reset wipes the drawn map and the pick lists, so the next tap or bus point starts a
            // fresh pick; points and the geocoded fields keep their values.
            R.id.ivResetMap -> {
                try {
                    mGoogleMap!!.clear()
                    markersList.clear()
                    markerPoints.clear()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Recentres on the device fix, as the map's own my-location button would.
            R.id.ivCurrentLocation -> {
                try {
                    animateMarker()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Shows a progress dialog, sends the coordinates as strings on the io scheduler and handles
     * the reply on the main thread.
     */
    private fun getNearDriver(lat: Double, lon: Double) {
        val progressDialog =
            DialogsHelper.getProgressDialog(activity!!, getString(R.string.please_wait), false, false)
        progressDialog.show()

        // The !! fails if ApiEndPoint has no client, before the request is made and while the
        // progress dialog is showing.
        val retrofit = ApiEndPoint.getClient()!!

        var call = retrofit.create(ApiEndpointInterface::class.java).getNearDriver(lat.toString(), lon.toString())

        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Driver> {
                    override fun onSubscribe(d: Disposable) {}
                    // Every Driver emitted opens FindDriverActivity with the driver in the intent
                    // under DRIVER_INTTENT, so two emissions would start two activities.
                    override fun onNext(datum: Driver) {
                        try {
                            val intent = Intent(context, FindDriverActivity::class.java)
                            val bundle = Bundle()
                            bundle.putSerializable(AppConfigHelper.DRIVER_INTTENT, datum)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Errors close the dialog and report that no driver was found; a normal
                    // completion only closes the dialog.
                    override fun onError(e: Throwable) {
                        progressDialog.dismiss()
                        Toast.makeText(activity, resources.getString(R.string.no_driver_found), Toast.LENGTH_SHORT).show()
                    }

                    override fun onComplete() {
                        progressDialog.dismiss()
                    }
                })
    }

}
