package com.cytenor.app.util.maps

import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions

/**
 * CyteNor route drawing: the whole route in grey, then the route in black over it.
 */
class MapAnimator private constructor() {

    companion object {
        private val instance = MapAnimator()

        fun getInstance(): MapAnimator = instance
    }

    fun animateRoute(map: GoogleMap, points: List<LatLng>) {
        map.addPolyline(PolylineOptions().addAll(points).width(8f).color(Color.GRAY))
        map.addPolyline(PolylineOptions().addAll(points).width(5f).color(Color.BLACK))
    }
}
