package com.cytenor.app.viewmodel

import android.arch.lifecycle.ViewModel

/**
 * CyteNor main screen view model, kept by MainActivity across configuration changes. The main
 * screen keeps no state in it yet, so init has nothing to set up.
 */
class HomeViewModel : ViewModel() {

    fun init() {
    }
}
