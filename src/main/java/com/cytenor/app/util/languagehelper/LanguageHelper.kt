package com.cytenor.app.util.languagehelper

import android.app.Activity
import android.content.res.Configuration
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import java.util.Locale

/**
 * CyteNor language helper: applies the stored language, English when none is stored.
 */
class LanguageHelper {

    // Sets the activity's resources to the stored language; with setDefault, Locale.getDefault()
    // follows too.
    fun initLanguage(activity: Activity, setDefault: Boolean) {
        var language = SharedPrefHelper.getSharedString(activity, SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY)
        if (language.isEmpty()) language = AppConfigHelper.ENGLISH_LANGUAGE
        val locale = Locale(language)
        if (setDefault) Locale.setDefault(locale)
        val resources = activity.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
