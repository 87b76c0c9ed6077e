/*
 * Declares NotificationHelper, a class with no members or behaviour.
 */
package com.cytenor.app.notifications

class NotificationHelper {
}
