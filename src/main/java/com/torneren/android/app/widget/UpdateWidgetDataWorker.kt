/*
 * Runs as a WorkManager job. It fetches from the widget_data_url string resource, stores the body
 * through SharedPrefsUtils, and only then redraws through HTVWidgetProvider.updateWidgets.
 */
package com.torneren.android.app.widget

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torneren.android.app.R
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import timber.log.Timber

/**
 * Fetches the widget data JSON from the data server, stores it and redraws the widgets. Retries
 * on an I/O error or an answer that isn't 2xx, keeping the stored data.
 */
class UpdateWidgetDataWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val url = URL(applicationContext.getString(R.string.widget_data_url))
        val connection = url.openConnection() as HttpURLConnection
        try {
            // Integer division keeps the hundreds digit, so 204 passes, while 304 or 500 gives 3
            // or 5 and retries without touching the stored data.
            if (connection.responseCode / 100 != 2) return Result.retry()
            // The body is stored as raw text, unparsed; the tests store unreadable text, which the
            // widgets then show as no data.
            SharedPrefsUtils.widgetData = connection.inputStream.bufferedReader().readText()
        } catch (e: IOException) {
            Timber.tag(LOG_TAG).e(e, "Failed to fetch widget data")
            return Result.retry()
        } finally {
            // Runs on every path, including the early retry return.
            connection.disconnect()
        }
        // Reached only after a successful store, so a failed fetch leaves the widgets as last
        // drawn.
        HTVWidgetProvider.updateWidgets(applicationContext)
        return Result.success()
    }
}
