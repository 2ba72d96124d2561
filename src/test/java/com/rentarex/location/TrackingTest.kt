/*
 * Tests the JavaScript-facing LocationTrackingModule and the foreground LocationTrackingService it
 * starts. The module's methods must resolve true after handing an intent over and reject with
 * their own codes when the context refuses to start the service. The service must show its
 * notification, request GPS updates at the expected rates, and leave the foreground and stop
 * itself when told to stop or given an incomplete start. Answer captures promise results, and
 * intents handed to services are read back from Robolectric's shadow of the application.
 */
package com.rentarex.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.rentarex.MainActivity
import com.rentarex.launchApp
import com.rentarex.location.LocationTrackingService.Companion.ACTION_START
import com.rentarex.location.LocationTrackingService.Companion.EXTRA_BASE_URL
import com.rentarex.location.LocationTrackingService.Companion.EXTRA_TOKEN
import com.rentarex.location.LocationTrackingService.Companion.EXTRA_VEHICLE_ID
import com.rentarex.reactContext
import com.rentarex.startIntent
import com.rentarex.startService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow records the active location requests per provider, so tests can see whether the
     * service requested updates or removed them.
     */
    private val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))

    /** Holds the value a method resolved with, or the code it rejected with. */
    private class Answer : Promise {
        var result: Any? = null
        override fun resolve(value: Any?) { result = value }
        // Message and throwable are dropped, so a test compares only the code string.
        override fun reject(code: String, message: String?, throwable: Throwable?) { result = code }
    }

    /**
     * Launching the app starts the React host, so this is the instance registered under the
     * module's JavaScript name, not a fresh one.
     */
    private fun module() = launchApp().reactContext.nativeModules["LocationTracking"] as LocationTrackingModule

    @Test
    fun startTrackingHandsTheServiceTheStartIntent() {
        val answer = Answer()
        module().startTracking(7, "http://localhost:8000", "token", answer)
        // The promise resolves with true, not with null, once the intent is handed over.
        assertEquals(true, answer.result)
        // Robolectric records a started service's intent instead of running it, so the intent the
        // module handed over is read back here.
        val intent = shadowOf(app).nextStartedService
        assertEquals(ACTION_START, intent.action)
        assertEquals(7, intent.getIntExtra(EXTRA_VEHICLE_ID, 0))
        assertEquals("http://localhost:8000", intent.getStringExtra(EXTRA_BASE_URL))
        assertEquals("token", intent.getStringExtra(EXTRA_TOKEN))
    }

    @Test
    fun serviceShowsItsNotificationAndRequestsHighAccuracyUpdates() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // get() is the service after creation and its first command; lastForegroundNotification is
        // what it passed to startForeground.
        val notification = shadowOf(startService(startIntent()).get()).lastForegroundNotification
        assertEquals("kenu_location_tracking", notification.channelId)
        assertEquals("Kenu", shadowOf(notification).contentTitle)
        assertEquals("Location tracking active", shadowOf(notification).contentText)
        val tap = shadowOf(notification.contentIntent)
        assertTrue(tap.isActivity)
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity::class.java.name, tap.savedIntent.component!!.className)
        // FusedLocationProviderClient sends only high-accuracy requests to GPS_PROVIDER, so one
        // request here shows the service asked for high accuracy.
        val request = locationManager.getLocationRequests(GPS_PROVIDER).single()
        // Updates are wanted every 10 s but accepted as often as every 5 s.
        assertEquals(10_000L, request.intervalMillis)
        assertEquals(5_000L, request.minUpdateIntervalMillis)
    }

    @Test
    fun stopTrackingStopsUpdatesAndTheService() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val service = startService(startIntent())
        val answer = Answer()
        module().stopTracking(answer)
        assertEquals(true, answer.result)
        // stopTracking only hands over a stop intent; delivering it by hand, as start id 2, makes
        // the service act on it.
        service.get().onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        assertTrue(locationManager.getLocationRequests(GPS_PROVIDER).isEmpty())
        // Stopping must leave the foreground and end the service, not just drop the location
        // request.
        assertTrue(shadowOf(service.get()).isForegroundStopped)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun failedHandOverRejectsWithTheMethodsCode() {
        // Both start methods throw, so the failure is reached whichever one the module uses, for
        // starting and for stopping alike.
        val refusing = object : ContextWrapper(app) {
            override fun startForegroundService(service: Intent): ComponentName = throw IllegalStateException("in background")
            override fun startService(service: Intent): ComponentName = throw IllegalStateException("in background")
        }
        // Built directly on that context without launching the app, since no host is needed to
        // call the methods.
        val module = LocationTrackingModule(ReactApplicationContext(refusing))
        val start = Answer().also { module.startTracking(7, "http://localhost:8000", "token", it) }
        val stop = Answer().also { module.stopTracking(it) }
        // Each method rejects with its own code rather than a shared one.
        assertEquals("START_TRACKING_FAILED", start.result)
        assertEquals("STOP_TRACKING_FAILED", stop.result)
    }

    @Test
    fun missingTokenOrBaseUrlOrVehicleLeavesTheForegroundAndStops() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Each intent breaks one requirement: a null token, a null base URL, or vehicle id 0,
        // which the service treats as missing.
        for (intent in listOf(startIntent(token = null), startIntent(baseUrl = null), startIntent(vehicleId = 0))) {
            val service = shadowOf(startService(intent).get())
            // The service still entered the foreground with notification id 2001 before giving up,
            // then left it and stopped itself.
            assertEquals(2001, service.lastForegroundNotificationId)
            assertTrue(service.isForegroundStopped && service.isStoppedBySelf)
        }
        // Checked once after the loop: none of the three bad starts left a request behind.
        assertTrue(locationManager.getLocationRequests(GPS_PROVIDER).isEmpty())
    }

    @Test
    fun withoutLocationPermissionTheServiceRunsWithoutUpdates() {
        // No permission is granted here, unlike the other service tests.
        val service = startService(startIntent()).get()
        assertEquals(2001, shadowOf(service).lastForegroundNotificationId)
        // Without permission the location client throws SecurityException, so the service must
        // avoid or absorb it; the test needs only a foreground notification and no request.
        assertTrue(locationManager.getLocationRequests(GPS_PROVIDER).isEmpty())
    }
}
