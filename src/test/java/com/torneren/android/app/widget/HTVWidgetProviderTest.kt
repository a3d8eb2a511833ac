/*
 * Drives the widget provider through WidgetHost broadcasts on a test WorkManager and checks what
 * each widget shows and the state of the three unique works. The synchronous executor runs work on
 * the calling thread, and the test driver decides when delays and constraints count as met, so no
 * work runs until a test says so.
 */
package com.torneren.android.app.widget

import androidx.work.Configuration
import androidx.work.WorkInfo.State
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.sun.net.httpserver.HttpServer
import com.torneren.android.app.R
import com.torneren.android.app.utils.SharedPrefsUtils
import java.net.InetSocketAddress
import java.net.URL
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HTVWidgetProviderTest {

    /**
     * Seeded before each test; it shows as Concord | 41°F in the compact layout and adds | Snow in
     * the full one.
     */
    private val json = """{"location":"Concord","temperature":"41°F","condition":"Snow"}"""
    /**
     * Non-null only after initializeTestWorkManager in setUp.
     */
    private val driver get() = WorkManagerTestInitHelper.getTestDriver(context)!!

    @Before
    fun setUp() {
        val config = Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        WorkManagerTestInitHelper.initializeTestWorkManager(context, config)
        SharedPrefsUtils.widgetData = json
    }

    private fun assertAllWorks(state: State) = works.forEach { assertEquals(state, work(it).state) }

    @Test
    fun onUpdateSchedulesWorkAndDrawsBothLayouts() {
        // 110 x 180 is too narrow and 250 x 40 too short; only 180 x 110 meets both bounds of the
        // full layout.
        place(1, 110, 180)
        place(2, 180, 110)
        place(3, 250, 40)
        update()
        // All three stay enqueued: the immediate work waits on its constraints and the periodic
        // ones on their delays.
        assertAllWorks(State.ENQUEUED)
        // Drawn by the provider during the update broadcast, from the seeded data, before any
        // worker has run.
        assertEquals("Concord | 41°F", shows(1))
        assertEquals("Concord | 41°F | Snow", shows(2))
        assertEquals("Concord | 41°F", shows(3))
    }

    @Test
    fun resizeRedrawsInTheOtherLayout() {
        place(1)
        update()
        // 250 x 180 meets both bounds, so the options-changed broadcast alone redraws widget 1 in
        // the full layout.
        resize(1, 250, 180)
        assertEquals("Concord | 41°F | Snow", shows(1))
    }

    @Test
    fun noWidgetLeftCancelsAllThreeWorks() {
        HTVWidgetProvider.scheduleJobs(context)
        // Running the UI work with no widget placed ends with all three works cancelled.
        driver.setPeriodDelayMet(work(works[2]).id)
        assertAllWorks(State.CANCELLED)
        place(1)
        update()
        // The disable broadcast also cancels all three, even though widget 1 is still bound.
        disable()
        assertAllWorks(State.CANCELLED)
    }

    @Test
    fun dataWorkerStoresServedDataAndRetriesOnError() {
        var status = 200
        val url = URL(context.getString(R.string.widget_data_url))
        // Listens on the port and path of widget_data_url, so the worker's URL reaches this
        // server.
        val server = HttpServer.create(InetSocketAddress("localhost", url.port), 0)
        // The handler reads status on each request, so changing it later changes the next answer.
        server.createContext(url.path) {
            val body = """{"location":"Keene"}""".toByteArray()
            it.sendResponseHeaders(status, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        server.start()
        place(1)
        update()
        driver.setAllConstraintsMet(work(works[0]).id)
        // Only the location is served, so the temperature is blank and the widget stays compact.
        assertEquals("Keene | ", shows(1))
        status = 500
        // Reseeded so the next checks can show that failed runs leave it alone.
        SharedPrefsUtils.widgetData = json
        update()
        driver.setAllConstraintsMet(work(works[0]).id)
        // A 500 answer makes the worker retry: one attempt is counted and the work is still
        // pending.
        assertEquals(1, work(works[0]).runAttemptCount)
        server.stop(0)
        update()
        // With the server stopped, the connection fails with an IOException, which also ends in a
        // retry.
        driver.setAllConstraintsMet(work(works[0]).id)
        assertEquals(1, work(works[0]).runAttemptCount)
        assertEquals(json, SharedPrefsUtils.widgetData)
    }

    @Test
    fun uiWorkerRedrawsAndUnreadableDataShowsNoData() {
        place(1)
        update()
        // Stored directly, bypassing the worker, to check how unreadable data is handled.
        SharedPrefsUtils.widgetData = "not json"
        // Unparsable data reads as null rather than throwing.
        assertNull(HTVWidgetProvider.getCachedWidgetData())
        driver.setPeriodDelayMet(work(works[2]).id)
        // The no-data text takes the location's place, and the temperature is blank.
        assertEquals(context.getString(R.string.widget_no_data) + " | ", shows(1))
    }

    @Test
    fun hasActiveWidgetsOnlyWithAWidgetPlaced() {
        assertFalse(HTVWidgetProvider.hasActiveWidgets())
        place(1)
        assertTrue(HTVWidgetProvider.hasActiveWidgets())
    }
}
