/*
 * WorkManager job that redraws every widget from the stored data without a network call; the tests
 * show that it ends in cancelling the works when no widget is left.
 */
package com.torneren.android.app.widget

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Redraws the widgets from the stored widget data.
 */
class UpdateWidgetUIWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        HTVWidgetProvider.updateWidgets(applicationContext)
        return Result.success()
    }
}
