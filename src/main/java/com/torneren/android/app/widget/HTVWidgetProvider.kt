/*
 * Keeps this provider's home-screen widgets drawn and their background refresh work scheduled, by
 * reacting to the platform's widget broadcasts. onUpdate enqueues three uniquely named WorkManager
 * jobs, then redraws every widget id it was handed. Resizing redraws just the one widget. Removing
 * the last widget cancels the jobs. The companion helpers drive each path and share the unique
 * work names, so scheduling and cancelling always address the same jobs; getCachedWidgetData reads
 * the serialized WidgetData kept in SharedPrefsUtils.
 */
package com.torneren.android.app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.hearst.magnumapi.network.gson.AppGson
import com.hearst.magnumapi.network.model.data.WidgetData
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * [AppWidgetProvider] implementation that handles many of the widget lifecycle broadcasts.
 */
class HTVWidgetProvider : AppWidgetProvider() {

    companion object {
        /**
         * These names are the unique work keys: scheduleJobs enqueues under them and cancelJobs
         * cancels by them, so a renamed constant leaves old work running until it is cancelled
         * under the old name.
         */
        private const val PERIODIC_DATA_UPDATE_JOB_TAG = "widget_wmur_periodic_data_job"
        private const val PERIODIC_UI_UPDATE_JOB_TAG = "widget_wmur_periodic_ui_job"
        private const val UPDATE_IMMEDIATELY_JOB_TAG = "widget_wmur_update_now_job"
        /**
         * Read together with UPDATES_TIMEUNIT as 15 minutes, which is the shortest repeat interval
         * WorkManager accepts for periodic work.
         */
        private const val UPDATE_DATA_WINDOW = 15L
        private const val UPDATE_UI_WINDOW = 15L
        private val UPDATES_TIMEUNIT = TimeUnit.MINUTES

        /**
         * Returns whether there is at least one widget of this provider placed.
         */
        @JvmStatic
        fun hasActiveWidgets(context: Context = Application.INSTANCE.context): Boolean =
            getAppWidgetIds(context).isNotEmpty()

        /**
         * Retrieves the deserialized [WidgetData] object from the stored serialized string, or null
         * if an error occurs during deserialization.
         */
        fun getCachedWidgetData(): WidgetData? =
            try {
                // Any Throwable, such as malformed JSON, is logged and turned into null, so
                // callers only need to handle the null case.
                AppGson.CUSTOM.fromJson(SharedPrefsUtils.widgetData, WidgetData::class.java)
            } catch (t: Throwable) {
                Timber.tag(LOG_TAG).e(t, "Error deserializing widget json")
                null
            }

        /**
         * Get a list of app widget IDs
         */
        private fun getAppWidgetIds(
            ctx: Context,
            widgetManager: AppWidgetManager = AppWidgetManager.getInstance(ctx)
        ): IntArray {
            // The ComponentName ties the query to this provider class, so ids of widgets from
            // other providers are never returned.
            val componentName = ComponentName(ctx, HTVWidgetProvider::class.java)
            return widgetManager.getAppWidgetIds(componentName)
        }

        /**
         * Updates all ongoing widgets with their respective UI based on their minimum size.
         *
         * If we have no widgets, cancel our background job.
         */
        @JvmStatic
        fun updateWidgets(
            context: Context,
            appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context),
            appWidgetIds: IntArray = getAppWidgetIds(context, appWidgetManager)
        ) {
            Timber.tag(LOG_TAG).d("updating widgets UI")
            // An empty array means nothing is left to draw, so the background work is stopped
            // instead.
            if (appWidgetIds.isEmpty()) {
                cancelJobs(context)
            } else {
                for (widgetId in appWidgetIds) {
                    val options = appWidgetManager.getAppWidgetOptions(widgetId)
                    // Each widget's minimum size comes from the manager's stored options;
                    // Bundle.getInt gives 0 when the key is absent.
                    val width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                    val height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
                    // Failures are caught per widget, so one widget that cannot be built or
                    // updated does not stop the rest of the loop.
                    try {
                        appWidgetManager.updateAppWidget(
                            widgetId,
                            WidgetView.getRemoteViews(
                                context,
                                width,
                                height
                            )
                        )
                    } catch (e: Exception) {
                        Timber.tag(LOG_TAG).e(e, "Failed to updated app widget with id $widgetId")
                    }
                }
            }
        }

        /**
         * Scheduled jobs and work including:
         *
         *  - Immediate data update
         *  - Periodic data update
         *  - Periodic UI update
         *
         * Data updates only run while the network is connected.
         */
        @JvmStatic
        fun scheduleJobs(context: Context) {
            // Only the two data requests use this network constraint; the UI request is built
            // without constraints and so runs whether or not a network is present.
            val networkConnectedConstraints =
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            val updateNow = OneTimeWorkRequest.Builder(UpdateWidgetDataWorker::class.java)
                .setConstraints(networkConnectedConstraints)
                .build()

            val updateData = PeriodicWorkRequest.Builder(
                UpdateWidgetDataWorker::class.java,
                UPDATE_DATA_WINDOW,
                UPDATES_TIMEUNIT
            )
                .setConstraints(networkConnectedConstraints)
                .build()

            val updateUI = PeriodicWorkRequest.Builder(
                UpdateWidgetUIWorker::class.java,
                UPDATE_UI_WINDOW,
                UPDATES_TIMEUNIT
            ).build()

            val workManager = WorkManager.getInstance(context)
            // REPLACE cancels any pending immediate run under this name and enqueues this one, so
            // repeated onUpdate broadcasts never stack up duplicate runs.
            workManager.enqueueUniqueWork(
                UPDATE_IMMEDIATELY_JOB_TAG,
                ExistingWorkPolicy.REPLACE,
                updateNow
            )
            // With REPLACE on periodic work, each call cancels the existing schedule and starts a
            // new one, which restarts the 15-minute period.
            workManager.enqueueUniquePeriodicWork(
                PERIODIC_DATA_UPDATE_JOB_TAG,
                ExistingPeriodicWorkPolicy.REPLACE,
                updateData
            )
            workManager.enqueueUniquePeriodicWork(
                PERIODIC_UI_UPDATE_JOB_TAG,
                ExistingPeriodicWorkPolicy.REPLACE,
                updateUI
            )
        }

        /**
         * When no widgets are on the screen, cancel the scheduled updates.
         */
        @JvmStatic
        fun cancelJobs(context: Context) {
            Timber.tag(LOG_TAG).d("Cancelling Widget Jobs")
            val workManager = WorkManager.getInstance(context)
            // All three names match those used in scheduleJobs; cancelling a name that has no work
            // is harmless.
            workManager.cancelUniqueWork(UPDATE_IMMEDIATELY_JOB_TAG)
            workManager.cancelUniqueWork(PERIODIC_DATA_UPDATE_JOB_TAG)
            workManager.cancelUniqueWork(PERIODIC_UI_UPDATE_JOB_TAG)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Timber.tag(LOG_TAG).d("onUpdate broadcast received")
        // Scheduling runs first; because updateWidgets cancels all jobs when the id array is
        // empty, an onUpdate that carries no ids ends with the just-enqueued work cancelled.
        scheduleJobs(context)
        updateWidgets(context, appWidgetManager, appWidgetIds)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        Timber.tag(LOG_TAG).d("onAppWidgetOptionsChanged")
        // Only the resized widget is redrawn; its new size is read back from the manager's
        // options, not from newOptions.
        updateWidgets(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onEnabled(context: Context?) {
        // Nothing is scheduled here; scheduling happens in onUpdate.
        Timber.tag(LOG_TAG).d("onEnabled")
    }

    override fun onDisabled(context: Context) {
        // The platform sends this when the last widget of this provider is removed, so the
        // periodic work is no longer needed.
        Timber.tag(LOG_TAG).d("onDisabled")
        cancelJobs(context)
    }
}
