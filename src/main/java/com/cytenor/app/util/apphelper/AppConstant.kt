/*
 * Holds backend base URLs, a line separator and a default country code.
 */
package com.cytenor.app.util.apphelper

object AppConstant {

    val LINE_SEPARATOR: String = "\n"

    val BASE_URL: String = "https://backend.example/api/"
    val IMAGE_URL: String = "https://backend.example/"
    val COUNTRY_CODE: String = "EG"
}
