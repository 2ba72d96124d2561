// Stand-in for React Native's DefaultReactHost: builds the ReactHost from the app's packages.
package com.facebook.react.defaults

import android.content.Context

import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object DefaultReactHost {
    fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
        ReactHost(context, packageList)
}
