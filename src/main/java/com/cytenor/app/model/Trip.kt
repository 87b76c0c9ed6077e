/*
 * Declares the Trip model type, which has no fields or methods.
 */
package com.cytenor.app.model

class Trip {
}
