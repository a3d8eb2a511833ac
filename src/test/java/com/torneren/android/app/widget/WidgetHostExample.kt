/*
 * Uses the app's own on-demand WorkManager rather than a test one. The immediate data work
 * therefore calls the local server on a background thread, and the test polls until it has run
 * before printing each widget, resizing and disabling.
 */
package com.torneren.android.app.widget

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.WorkInfo.State.ENQUEUED
import androidx.work.WorkInfo.State.RUNNING
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The start: the host's part, with the real WorkManager that the Application starts. Run alone
 * with `mvn -q test -Dtest=WidgetHostExample` while the data server stand-in runs.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetHostExample {

    @Test
    fun run() {
        // Marks the active network as validated, so WorkManager sees a usable network for the
        // immediate data work.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        place(1)
        // 250 x 180 is large enough for the full layout, so both layouts get printed.
        place(2, 250, 180)
        update()
        // Waits up to 20 s for the immediate data work to run: finished, or enqueued for a retry.
        for (i in 1..200) {
            // Stops once the work has finished, or is enqueued again after an attempt; enqueued
            // with no attempt yet means it has not run.
            if (work(works[0]).run { state != RUNNING && (state != ENQUEUED || runAttemptCount > 0) }) break
            Thread.sleep(100)
            // Idling the main looper delivers what was posted there while the work ran.
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("widget 1: ${shows(1)}\nwidget 2: ${shows(2)}")
        resize(1, 250, 180)
        println("widget 1 resized: ${shows(1)}")
        disable()
        // After the disable broadcast each work is expected to print CANCELLED, as
        // HTVWidgetProviderTest checks.
        works.forEach { println("$it: ${work(it).state}") }
    }
}
