/*
 * Checks that MainApplication turns on the new architecture and keeps one host holding only the
 * location package, and that the launcher activity starts that host so the location module is
 * registered.
 */
package com.rentarex

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.rentarex.location.LocationTrackingModule
import com.rentarex.location.LocationTrackingPackage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun applicationLoadsReactNativeAndBuildsItsHostOnceWithTheLocationPackage() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        assertTrue(DefaultNewArchitectureEntryPoint.fabricEnabled)
        // Two reads giving one instance show the host is built once and then reused.
        assertSame(app.reactHost, app.reactHost)
        // single() also fails if another package is added, so this line must change with the app's
        // package list.
        assertTrue(app.reactHost.packages.single() is LocationTrackingPackage)
    }

    @Test
    fun launcherActivityStartsTheHostForRentaRexWithTheLocationModule() {
        val activity = launchApp()
        val delegate = activity.reactActivityDelegate as DefaultReactActivityDelegate
        assertEquals("RentaRex", delegate.mainComponentName)
        assertTrue(delegate.fabricEnabled)
        assertTrue(activity.reactContext.nativeModules["LocationTracking"] is LocationTrackingModule)
    }
}
