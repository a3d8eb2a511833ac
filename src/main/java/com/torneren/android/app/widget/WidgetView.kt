/*
 * Picks a layout from the given size and fills its text views from the cached data on every call,
 * so a resize only needs a new call.
 */
package com.torneren.android.app.widget

import android.content.Context
import android.widget.RemoteViews
import com.torneren.android.app.R

/**
 * Builds the widget's [RemoteViews] from the stored widget data.
 */
object WidgetView {

    /**
     * Returns the full layout from 180 x 110 dp up, else the compact one, filled from
     * [HTVWidgetProvider.getCachedWidgetData], or the no-data text where there is none.
     */
    fun getRemoteViews(context: Context, width: Int, height: Int): RemoteViews {
        // Both bounds must hold: 180 x 110 gives the full layout, while 110 x 180 or 250 x 40
        // gives the compact one.
        val full = width >= 180 && height >= 110
        val views = RemoteViews(
            context.packageName,
            if (full) R.layout.widget_full else R.layout.widget_compact
        )
        val data = HTVWidgetProvider.getCachedWidgetData()
        views.setTextViewText(
            R.id.widget_location,
            data?.location ?: context.getString(R.string.widget_no_data)
        )
        // With no data the temperature is set to an empty text, not left as the layout has it.
        views.setTextViewText(R.id.widget_temperature, data?.temperature.orEmpty())
        // The condition is set only in the full layout; the tests read no condition from a compact
        // widget.
        if (full) views.setTextViewText(R.id.widget_condition, data?.condition.orEmpty())
        return views
    }
}
