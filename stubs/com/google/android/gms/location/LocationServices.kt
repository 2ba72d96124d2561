// Stand-in for Google Play services location, which needs the Play services app: the fused client
// hands each request on to the platform's LocationManager and each fix back to the LocationCallback.
package com.google.android.gms.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class LocationRequest(val priority: Int, val intervalMillis: Long, val minUpdateIntervalMillis: Long) {
    class Builder(private val priority: Int, private val intervalMillis: Long) {
        private var minUpdateIntervalMillis = intervalMillis

        fun setMinUpdateIntervalMillis(millis: Long) = apply { minUpdateIntervalMillis = millis }

        fun build() = LocationRequest(priority, intervalMillis, minUpdateIntervalMillis)
    }
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

class FusedLocationProviderClient(private val context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /** Delivers on [looper], or on the calling thread's looper when it is null. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        if (context.checkSelfPermission(ACCESS_FINE_LOCATION) != PERMISSION_GRANTED &&
            context.checkSelfPermission(ACCESS_COARSE_LOCATION) != PERMISSION_GRANTED
        ) {
            throw SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION")
        }
        // Only high accuracy maps to GPS_PROVIDER and every other priority to NETWORK_PROVIDER,
        // whereas the real fused client combines sources instead of choosing one platform
        // provider.
        val provider = if (request.priority == Priority.PRIORITY_HIGH_ACCURACY) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
        val platformRequest = android.location.LocationRequest.Builder(request.intervalMillis)
            .setMinUpdateIntervalMillis(request.minUpdateIntervalMillis)
            .build()
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        locationManager.requestLocationUpdates(provider, platformRequest, Handler(looper ?: Looper.myLooper()!!)::post, listener)
    }

    /**
     * Returns nothing, where the real client returns a Task.
     */
    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let(locationManager::removeUpdates)
    }
}
