// Stand-in for React Native's ReactHost: start() makes the ReactApplicationContext and the native
// modules of each package, by name; there is no JavaScript runtime here.
package com.facebook.react

import android.content.Context

import com.facebook.react.bridge.ReactApplicationContext

/**
 * React Native's ReactHost is an interface without this packages property.
 */
class ReactHost(private val context: Context, val packages: List<ReactPackage>) {
    var currentReactContext: ReactApplicationContext? = null
        private set

    fun start() {
        if (currentReactContext != null) return
        currentReactContext = ReactApplicationContext(context).apply {
            packages.flatMap { it.createNativeModules(this) }.forEach { nativeModules[it.name] = it }
        }
    }
}
