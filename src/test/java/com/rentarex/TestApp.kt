/*
 * Shared helpers for the Robolectric tests. launchApp boots whichever activity the manifest
 * declares as launcher, and reactContext reaches the context that activity's host built, so it is
 * only usable after launchApp. startIntent and startService drive LocationTrackingService
 * directly, with extras that default to a valid vehicle, backend URL and token.
 */
package com.rentarex

import android.content.Intent

import com.facebook.react.ReactActivity
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactApplicationContext
import com.rentarex.location.LocationTrackingService
import com.rentarex.location.LocationTrackingService.Companion.ACTION_START
import com.rentarex.location.LocationTrackingService.Companion.EXTRA_BASE_URL
import com.rentarex.location.LocationTrackingService.Companion.EXTRA_TOKEN
import com.rentarex.location.LocationTrackingService.Companion.EXTRA_VEHICLE_ID

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as Android does: the manifest's application (already created), then its launcher
 * activity.
 */
fun launchApp(): ReactActivity {
    val app = RuntimeEnvironment.getApplication()
    // The !! fails the test at once if the manifest declares no launcher activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // asSubclass throws ClassCastException if the launcher activity is not a ReactActivity.
    val activityClass = Class.forName(intent.component!!.className).asSubclass(ReactActivity::class.java)
    // setup runs create, start and resume, so onCreate has started the React host before this
    // returns.
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

/**
 * Null until an activity has started the host, so !! throws if read earlier.
 */
val ReactActivity.reactContext: ReactApplicationContext
    get() = (application as ReactApplication).reactHost.currentReactContext!!

/**
 * Any default can be overridden to build a bad start, such as a null token or vehicle id 0.
 */
fun startIntent(vehicleId: Int = 7, baseUrl: String? = "http://localhost:8000", token: String? = "token"): Intent =
    Intent(RuntimeEnvironment.getApplication(), LocationTrackingService::class.java).setAction(ACTION_START)
        .putExtra(EXTRA_VEHICLE_ID, vehicleId).putExtra(EXTRA_BASE_URL, baseUrl).putExtra(EXTRA_TOKEN, token)

/**
 * Creates the service and delivers the intent once, with flags 0 and start id 1; the returned
 * controller lets a test send more commands or destroy it.
 */
fun startService(intent: Intent) =
    Robolectric.buildService(LocationTrackingService::class.java, intent).create().startCommand(0, 1)
