// Stand-in for React Native's default host and activity delegate (React Native cannot run on a desktop JVM).
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

open class DefaultReactActivityDelegate(activity: ReactActivity, mainComponentName: String) :
    ReactActivityDelegate(activity, mainComponentName)

object DefaultReactHost {
  @JvmStatic
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
      object : ReactHost {
        // Never null here, unlike React Native's before start.
        override val currentReactContext = ReactApplicationContext(context, packageList)
      }
}
