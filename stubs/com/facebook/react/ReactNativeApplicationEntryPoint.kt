// Stand-in for React Native's entry point: with no native libraries to load here, loading React
// Native turns on the new architecture, as the real one does by default.
package com.facebook.react

import android.content.Context

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

object ReactNativeApplicationEntryPoint {
    /**
     * The context goes unused; React Native's version initialises SoLoader with it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun loadReactNative(context: Context) {
        DefaultNewArchitectureEntryPoint.fabricEnabled = true
    }
}
