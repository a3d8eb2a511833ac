/*
 * Top-level helpers that look up the manager and the provider component through
 * Application.INSTANCE on each call, so they work in any Robolectric test once the app has
 * started. A widget must be placed before update, since update sends only the ids that are bound.
 */
package com.torneren.android.app.widget

import android.appwidget.AppWidgetManager.*
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.work.WorkManager
import com.torneren.android.app.R
import com.torneren.android.app.application.Application
import org.robolectric.Shadows.shadowOf

// The widget host's part for the tests and the example: places and resizes widgets, sends the
// broadcasts to the manifest's receiver and reads what a widget shows.

val context get() = Application.INSTANCE.context
private val manager get() = getInstance(context)
private val provider get() = ComponentName(context, HTVWidgetProvider::class.java)

/** The unique work names: immediate data, periodic data, periodic UI. */
val works = listOf("widget_wmur_update_now_job", "widget_wmur_periodic_data_job", "widget_wmur_periodic_ui_job")

/** Minimum size options in dp. */
private fun size(width: Int, height: Int) = Bundle().apply {
    putInt(OPTION_APPWIDGET_MIN_WIDTH, width)
    putInt(OPTION_APPWIDGET_MIN_HEIGHT, height)
}

/**
 * The defaults give a compact widget: 110 x 40 is below the full layout's 180 x 110.
 */
fun place(id: Int, width: Int = 110, height: Int = 40) =
    manager.bindAppWidgetIdIfAllowed(id, provider, size(width, height))

fun send(intent: Intent) {
    // An explicit component, so only the widget provider receives it.
    context.sendBroadcast(intent.setComponent(provider))
    // The broadcast is delivered on the main looper; idling it runs onReceive before the helper
    // returns.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Sends every bound id, so every placed widget is redrawn.
 */
fun update() = send(Intent(ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(provider)))

fun resize(id: Int, width: Int, height: Int) {
    // The manager's options are stored first, so they match the extras of the broadcast.
    manager.updateAppWidgetOptions(id, size(width, height))
    send(
        Intent(ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(EXTRA_APPWIDGET_ID, id)
            .putExtra(EXTRA_APPWIDGET_OPTIONS, size(width, height))
    )
}

/**
 * Sent while widgets are still bound, so only the provider's disable handling is exercised.
 */
fun disable() = send(Intent(ACTION_APPWIDGET_DISABLED))

/** What the widget shows: location, temperature and, in the full layout, condition. */
fun shows(id: Int): String {
    // The shadow inflates the last RemoteViews given for this id.
    val view = shadowOf(manager).getViewFor(id)
    // Views missing from the layout give null and are dropped, so a compact widget shows two
    // parts, while an empty text still counts, as in Keene | .
    return listOf(R.id.widget_location, R.id.widget_temperature, R.id.widget_condition)
        .mapNotNull { view.findViewById<TextView>(it)?.text }.joinToString(" | ")
}

/**
 * single() throws unless exactly one WorkInfo exists under the name.
 */
fun work(name: String) = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().single()
