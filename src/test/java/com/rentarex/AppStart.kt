/*
 * Boots the app through launchApp and prints the main component name and the names of the
 * registered native modules; it asserts nothing.
 */
package com.rentarex

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric and prints what runs: `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launchApp()
        println("component: ${activity.reactActivityDelegate.mainComponentName}")
        println("native modules: ${activity.reactContext.nativeModules.keys}")
    }
}
