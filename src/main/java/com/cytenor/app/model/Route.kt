/*
 * Pairs a place name with its LatLng map position; both are mutable.
 */
package com.cytenor.app.model

import com.google.android.gms.maps.model.LatLng

class Route(var placeFrom: String, var placeFromLocation: LatLng){
}
