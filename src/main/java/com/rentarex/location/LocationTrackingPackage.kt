/*
 * Gives the React host, each time it asks, a list holding one new LocationTrackingModule bound to
 * the context the host passes.
 */
package com.rentarex.location

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Hands the app's own location module to the React host.
 */
class LocationTrackingPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(LocationTrackingModule(reactContext))
}
