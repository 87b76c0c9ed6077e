/*
 * Serializable holder for a driver's id, name, pic, lat/lon strings, distance and optional phone.
 */
package com.cytenor.app.model

import java.io.Serializable

class Driver : Serializable {
    var id: String = ""
    var name: String = ""
    var pic: String = ""
    var lat: String = ""
    var lon: String = ""
    var distance: Double = 0.0
    var phone: String? = null
    constructor() {

    }

}
