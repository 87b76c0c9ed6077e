package com.cytenor.app.util.maps

import org.json.JSONObject

/**
 * CyteNor directions parser: each route of a directions answer becomes the list of points of its
 * steps' encoded polylines, each point a map of "lat" and "lng".
 */
class DirectionsJSONParser {

    fun parse(jObject: JSONObject): List<List<HashMap<String, String>>> {
        val routes = ArrayList<List<HashMap<String, String>>>()
        val jRoutes = jObject.getJSONArray("routes")
        for (i in 0 until jRoutes.length()) {
            val path = ArrayList<HashMap<String, String>>()
            val jLegs = jRoutes.getJSONObject(i).getJSONArray("legs")
            for (j in 0 until jLegs.length()) {
                val jSteps = jLegs.getJSONObject(j).getJSONArray("steps")
                for (k in 0 until jSteps.length()) {
                    val encoded = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points")
                    for (point in decodePoly(encoded)) {
                        path.add(hashMapOf("lat" to point.first.toString(), "lng" to point.second.toString()))
                    }
                }
            }
            routes.add(path)
        }
        return routes
    }

    // Decodes the encoded polyline format: zig-zag deltas of 1e-5 degrees in 5-bit chunks.
    private fun decodePoly(encoded: String): List<Pair<Double, Double>> {
        val poly = ArrayList<Pair<Double, Double>>()
        var index = 0
        var lat = 0
        var lng = 0
        while (index < encoded.length) {
            val deltas = IntArray(2)
            for (n in 0..1) {
                var shift = 0
                var result = 0
                var b: Int
                do {
                    b = encoded[index++].toInt() - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20)
                deltas[n] = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            }
            lat += deltas[0]
            lng += deltas[1]
            poly.add(Pair(lat / 1E5, lng / 1E5))
        }
        return poly
    }
}
