package com.cytenor.app.network

import android.content.Context
import android.net.ConnectivityManager

/**
 * CyteNor network state.
 */
object Network {

    // True when a network is connected.
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
