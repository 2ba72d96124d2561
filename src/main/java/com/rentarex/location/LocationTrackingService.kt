/*
 * Runs as a foreground service that, when started with a token, base URL and non-zero vehicle id,
 * requests high-accuracy location updates and POSTs each fix as JSON. All network work runs on one
 * background thread, so posts and queue operations happen one at a time in submission order. A
 * successful post triggers a flush of the LocationQueue backlog, and a failed post adds the fix to
 * that queue instead. STOP or destruction removes the location callback, and every post reads the
 * credentials from the service's fields.
 */
package com.rentarex.location

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.rentarex.MainActivity

import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.util.concurrent.Executors

import org.json.JSONObject

class LocationTrackingService : Service() {

    private lateinit var fusedClient: FusedLocationProviderClient
    private lateinit var locationQueue: LocationQueue
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Zero means unset, and a START that leaves it at zero is refused.
     */
    private var vehicleId: Int = 0
    private var baseUrl: String = ""
    private var token: String = ""

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // A result with no last location is ignored.
            val location = result.lastLocation ?: return
            // The timestamp records when the callback ran, not when the fix was taken, and
            // Instant.toString formats it as ISO-8601 UTC.
            val timestamp = Instant.now().toString()
            val lat = location.latitude
            val lng = location.longitude
            // Values are copied before submission, so the queued task keeps this fix's vehicle id
            // even if a later START changes the field.
            val vehicle = vehicleId
            executor.execute {
                val posted = postLocation(vehicle, lat, lng, timestamp)
                if (posted) {
                    // The backlog is flushed only after a fresh post succeeds. The flush stops at
                    // the first failing entry and keeps that entry and every later one.
                    locationQueue.flush { vid, qLat, qLng, qTimestamp ->
                        postLocation(vid, qLat, qLng, qTimestamp)
                    }
                } else {
                    // The queue keeps only the newest 2000 entries, so the oldest are dropped when
                    // it overflows.
                    locationQueue.enqueue(vehicle, lat, lng, timestamp)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // These are set once per service instance, and onStartCommand and the callback rely on
        // them being ready.
        fusedClient = LocationServices.getFusedLocationProviderClient(this)
        locationQueue = LocationQueue(this)
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // A foreground start must reach startForeground even when it is refused: a missing
                // token or URL, or vehicle id 0 (the default when the extra is absent), then leaves
                // the foreground and stops the service before location updates.
                startForeground(NOTIFICATION_ID, buildNotification())
                // A missing token or base URL returns through refuseStart, so its START_NOT_STICKY
                // replaces the redelivery result below.
                token = intent.getStringExtra(EXTRA_TOKEN) ?: return refuseStart()
                baseUrl = intent.getStringExtra(EXTRA_BASE_URL) ?: return refuseStart()
                vehicleId = intent.getIntExtra(EXTRA_VEHICLE_ID, 0)
                if (vehicleId == 0) return refuseStart()

                // A repeated START replaces the credentials and registers the callback again.
                startLocationUpdates()
            }
            ACTION_STOP -> {
                stopLocationUpdates()
                // onDestroy removes updates a second time, and any failure there is swallowed.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // If the process is killed, the system restarts the service with the last START intent, so
        // tracking resumes with the same credentials.
        return START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun refuseStart(): Int {
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        // The system does not restart a refused start.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
        // shutdown lets already submitted posts finish but accepts no new tasks.
        executor.shutdown()
    }

    private fun startLocationUpdates() {
        // Any earlier registration of the callback is cleared before requesting again.
        stopLocationUpdates()
        // Requests a fix about every 10 s, accepting one as often as every 5 s.
        val request = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            UPDATE_INTERVAL_MS,
        ).setMinUpdateIntervalMillis(FASTEST_INTERVAL_MS).build()

        try {
            // With a null looper, callbacks are delivered on the looper of the thread running
            // onStartCommand.
            fusedClient.requestLocationUpdates(request, locationCallback, null)
        } catch (_: SecurityException) {
            // Missing location permission; skip quietly.
        }
    }

    private fun stopLocationUpdates() {
        try {
            fusedClient.removeLocationUpdates(locationCallback)
        } catch (_: Exception) {
            // Safe to ignore
        }
    }

    /**
     * Returns true only for a 2xx status. Any exception, such as a malformed URL, a timeout or a
     * JSON error, returns false so the caller queues the fix.
     */
    private fun postLocation(vehicleId: Int, latitude: Double, longitude: Double, timestamp: String): Boolean {
        return try {
            // baseUrl is used exactly as given, with /vehicles/locations/ appended.
            val connection = (URL("$baseUrl/vehicles/locations/").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                doOutput = true
                // With 15 s for connecting and 15 s for reading, one stalled post can hold the
                // single worker for about 30 s, delaying every later fix.
                connectTimeout = 15_000
                readTimeout = 15_000
            }

            val body = JSONObject().apply {
                put("vehicle", vehicleId)
                put("latitude", latitude)
                put("longitude", longitude)
                put("timestamp", timestamp)
            }

            // disconnect runs whether the write or the status read succeeds or throws, and a throw
            // then reaches the outer catch.
            val status = try {
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                connection.responseCode
            } finally {
                connection.disconnect()
            }
            // For example, 201 counts as success, while 401 or 500 returns false.
            status in 200..299
        } catch (_: Exception) {
            false
        }
    }

    private fun createNotificationChannel() {
        val manager = ContextCompat.getSystemService(this, NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Location Tracking",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Reports your position while you're online as a driver."
        }
        // If no manager is returned, the channel is not created.
        manager?.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        val launchIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // Tapping the notification opens MainActivity through the pending intent.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Kenu")
            .setContentText("Location tracking active")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .build()
    }

    companion object {
        /**
         * The module builds its intents with these action and extra names, so both sides must use
         * the same strings.
         */
        const val ACTION_START = "com.rentarex.location.START"
        const val ACTION_STOP = "com.rentarex.location.STOP"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_BASE_URL = "base_url"
        const val EXTRA_VEHICLE_ID = "vehicle_id"

        private const val CHANNEL_ID = "kenu_location_tracking"
        /**
         * startForeground always uses this id, so a repeated START updates one notification.
         */
        private const val NOTIFICATION_ID = 2001
        private const val UPDATE_INTERVAL_MS = 10_000L
        private const val FASTEST_INTERVAL_MS = 5_000L
    }
}
