/*
 * Holds the running instance in a static field set in onCreate, so code with no Context at hand,
 * such as SharedPrefsUtils and the tests, reaches the app context through it.
 */
package com.torneren.android.app.application

import android.content.Context
import androidx.work.Configuration
import timber.log.Timber

/**
 * The app's [android.app.Application]: the shared entry point for the app context, the user's
 * CCPA choice and the WorkManager configuration (WorkManager starts on demand from it).
 */
class Application : android.app.Application(), Configuration.Provider {

    companion object {
        /**
         * Set only in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: Application
    }

    /**
     * The application context.
     */
    val context: Context
        get() = applicationContext

    val ccpaRepository by lazy { CcpaRepository(context) }

    /**
     * Returns a new default configuration on each read, which WorkManager asks for when it first
     * starts.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        Timber.plant(Timber.DebugTree())
    }
}
