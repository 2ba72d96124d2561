/*
 * Lets JavaScript start and stop the background location service. Each method builds an intent for
 * LocationTrackingService with a START or STOP action. It resolves its promise with true once
 * Android accepts the intent, and rejects it with an error code if sending throws. The start call
 * carries the vehicle id, base URL and token the service needs to post positions.
 */
package com.rentarex.location

import android.content.Intent

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class LocationTrackingModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript looks up this module by this exact name.
     */
    override fun getName(): String = "LocationTracking"

    @ReactMethod
    fun startTracking(vehicleId: Int, baseUrl: String, token: String, promise: Promise) {
        try {
            val intent = Intent(reactApplicationContext, LocationTrackingService::class.java).apply {
                action = LocationTrackingService.ACTION_START
                putExtra(LocationTrackingService.EXTRA_VEHICLE_ID, vehicleId)
                putExtra(LocationTrackingService.EXTRA_BASE_URL, baseUrl)
                putExtra(LocationTrackingService.EXTRA_TOKEN, token)
            }
            // Must be a foreground start because the service calls startForeground on
            // ACTION_START. Resolving only means the intent was handed over, since the service may
            // still refuse it for missing extras.
            reactApplicationContext.startForegroundService(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            // The rejection carries the thrown exception, for example when the platform refuses a
            // foreground service start, and e.message may be null.
            promise.reject("START_TRACKING_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun stopTracking(promise: Promise) {
        try {
            val intent = Intent(reactApplicationContext, LocationTrackingService::class.java).apply {
                action = LocationTrackingService.ACTION_STOP
            }
            // A plain start is enough because ACTION_STOP never calls startForeground. If the
            // service is not running, this start creates it only for it to stop itself at once.
            reactApplicationContext.startService(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("STOP_TRACKING_FAILED", e.message, e)
        }
    }
}
