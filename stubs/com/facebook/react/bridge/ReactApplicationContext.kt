// Stand-in for React Native's ReactApplicationContext: the app's context, holding the native modules
// that its ReactHost made, by name.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
    /**
     * React Native's context has no such public map.
     */
    val nativeModules = linkedMapOf<String, NativeModule>()
}
