/*
 * Runs LocationTrackingService against a loopback BackendServer, feeds it GPS fixes through
 * Robolectric's LocationManager shadow, and checks what the server received and what LocationQueue
 * kept. Results can appear after a fix has been handed in, so the tests poll with waitFor instead
 * of asserting at once. Every server a test makes is tracked so it can be stopped after the test.
 */
package com.rentarex.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper

import com.rentarex.backend.BackendServer
import com.rentarex.startIntent
import com.rentarex.startService

import java.net.URI
import java.time.Instant

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val queue = LocationQueue(app)
    private val servers = mutableListOf<BackendServer>()
    /**
     * Per-test counter so each fix gets a later elapsed-realtime stamp than the one before.
     */
    private var fixes = 0

    /**
     * Granted before every test; without it the service requests no updates.
     */
    @Before
    fun grantLocation() = shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)

    @After
    fun stopServers() = servers.forEach { it.stop() }

    /**
     * Port 0 lets the system pick a free port; an explicit port lets a test reuse a stopped
     * server's address.
     */
    private fun server(port: Int = 0) = BackendServer(port).also { servers += it }

    /** A fix on the platform's GPS provider, ten seconds after the one before. */
    private fun fix(latitude: Double) {
        val location = Location(GPS_PROVIDER).apply {
            this.latitude = latitude
            longitude = 13.4
            // The first fix gets 10_000_000_000 ns, 10 s; the second 20 s; the third 30 s.
            elapsedRealtimeNanos = ++fixes * 10_000_000_000L
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        // Fixes are posted through a Handler to the looper, so idling the main looper runs them
        // and the service has the fix before this returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms for up to 10 s, then fails with "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun eachFixIsPostedWithTheVehicleAndToken() {
        val server = server()
        startService(startIntent(baseUrl = server.url))
        fix(52.5)
        waitFor { server.received.size == 1 }
        val received = server.received.single()
        assertEquals("token", received.token)
        assertEquals(7, received.body.getInt("vehicle"))
        assertEquals(52.5, received.body.getDouble("latitude"), 0.0)
        assertEquals(13.4, received.body.getDouble("longitude"), 0.0)
        val timestamp = received.body.getString("timestamp")
        // The timestamp must be a UTC instant; Instant.parse throws, failing the test, if it is
        // not ISO-8601.
        assertTrue(timestamp.endsWith("Z"))
        Instant.parse(timestamp)
    }

    @Test
    fun fixesPostedWhileTheServerIsDownAreReplayedInOrderAfterTheNextLivePost() {
        // Started then stopped at once, so its URL names a port where nothing listens and every
        // post fails.
        val down = server().apply { stop() }
        val offline = startService(startIntent(baseUrl = down.url))
        fix(1.0)
        fix(2.0)
        // Both failed posts are kept in the queue.
        waitFor { queue.pendingCount() == 2 }
        offline.destroy()

        // Binds the new server to the stopped one's port, so the backend is back at the same
        // address.
        val server = server(URI(down.url).port)
        startService(startIntent(baseUrl = server.url))
        fix(3.0)
        waitFor { queue.pendingCount() == 0 && server.received.size == 3 }
        // The live fix 3.0 arrives first and the queued 1.0 and 2.0 follow in their order, so the
        // queue is replayed only after a live post succeeds.
        assertEquals(listOf(3.0, 1.0, 2.0), server.received.map { it.body.getDouble("latitude") })
    }

    @Test
    fun aFixTheServerRefusesIsQueued() {
        val server = server()
        // With an empty token nothing matches the server's "Bearer <token>" pattern, so it answers
        // 401, records nothing, and the fix must be queued.
        startService(startIntent(baseUrl = server.url, token = ""))
        fix(1.0)
        waitFor { queue.pendingCount() == 1 }
        assertTrue(server.received.isEmpty())
    }
}
