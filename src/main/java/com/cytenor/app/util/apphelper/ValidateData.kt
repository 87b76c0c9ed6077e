package com.cytenor.app.util.apphelper

/**
 * CyteNor input check shared by the screens.
 */
object ValidateData {

    // True for a value that is not null and not blank.
    fun isValid(value: String?): Boolean {
        return value != null && value.isNotBlank()
    }
}
