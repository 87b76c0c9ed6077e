package com.cytenor.app.util.sharedpreference

import android.content.Context
import com.cytenor.app.model.User
import com.google.gson.GsonBuilder

/**
 * CyteNor shared preferences: plain strings, and the user stored as JSON of its exposed fields.
 */
class SharedPrefHelper {

    companion object {
        val SHARED_PREFERENCE_LANGUAGE_KEY = "language"
        val SHARED_PREFERENCE_ACCESS_TOKEN_KEY = "accessToken"
        val SHARED_PREFERENCE_USER_DATA_KEY = "userData"
        val SHARED_PREFERENCE_EMAIL_KEY = "email"
        private val PREFERENCES_NAME = "cytenor_preferences"
        private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

        private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

        // Gives "" when nothing is stored under the key.
        fun getSharedString(context: Context, key: String): String {
            return preferences(context).getString(key, "") ?: ""
        }

        fun setSharedString(context: Context, key: String, value: String) {
            preferences(context).edit().putString(key, value).apply()
        }

        // A String is stored as it is (logout stores ""), anything else as JSON.
        fun setSharedOBJECT(context: Context, key: String, value: Any) {
            setSharedString(context, key, if (value is String) value else gson.toJson(value))
        }

        // With nothing or "" stored this gives a User with empty fields.
        fun getSharedOBJECT(context: Context, key: String): Any {
            val json = getSharedString(context, key)
            return if (json.isBlank()) User("", "") else gson.fromJson(json, User::class.java)
        }
    }
}
