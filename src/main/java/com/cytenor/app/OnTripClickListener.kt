package com.cytenor.app

import com.cytenor.app.model.Trip

/**
 * CyteNor Custom On Trip item listener.
 */

interface OnTripClickListener {

    /**
     * Called with the trip whose details should be shown once a trip card is tapped.
     */
    fun onTripDetails(trip: Trip)
}
