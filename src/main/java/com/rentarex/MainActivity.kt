/*
 * Hosts the React Native root component named RentaRex in one activity, with Fabric enabled or
 * disabled by the new-architecture entry point flag.
 */
package com.rentarex

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

    override fun getMainComponentName(): String = "RentaRex"

    /**
     * The delegate uses this name to pick which registered JavaScript component to render.
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(
            this,
            mainComponentName,
            DefaultNewArchitectureEntryPoint.fabricEnabled
        )
}
