/*
 * Keeps the widget data JSON in the private app_prefs file, reached through Application.INSTANCE,
 * so it works only after Application.onCreate has run.
 */
package com.torneren.android.app.utils

import android.content.Context
import com.torneren.android.app.application.Application

/**
 * Values kept in the app's own SharedPreferences.
 */
object SharedPrefsUtils {

    /**
     * A getter, so the file is looked up on each access rather than held.
     */
    private val prefs
        get() = Application.INSTANCE.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /**
     * The widget data JSON as last fetched from the data server.
     */
    var widgetData: String?
        get() = prefs.getString("widget_data", null)
        set(value) = prefs.edit().putString("widget_data", value).apply()
}
