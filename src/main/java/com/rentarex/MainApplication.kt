/*
 * Builds the React host lazily, on first access, from the autolinked package list plus the
 * location tracking package, and loads React Native once when the app process starts.
 */
package com.rentarex

import android.app.Application

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.rentarex.location.LocationTrackingPackage

class MainApplication : Application(), ReactApplication {

    override val reactHost: ReactHost by lazy {
        getDefaultReactHost(
            applicationContext,
            PackageList(this).packages.apply {
                // Registers the LocationTracking native module so JavaScript can start and stop
                // the location service.
                add(LocationTrackingPackage())
            }
        )
    }

    override fun onCreate() {
        super.onCreate()
        loadReactNative(this)
    }
}
