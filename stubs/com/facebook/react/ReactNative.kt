// Stand-in for React Native's application side (React Native cannot run on a desktop JVM): the host
// holds the app's packages in one ReactApplicationContext, and the activity delegate keeps that
// context's current activity and hands it the activity's results.
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactHost {
  val currentReactContext: ReactApplicationContext?
}

interface ReactPackage

abstract class BaseReactPackage : ReactPackage {
  abstract fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule?

  abstract fun getReactModuleInfoProvider(): ReactModuleInfoProvider
}

object ReactNativeApplicationEntryPoint {
  // React Native loads its native libraries here; the stand-in has none.
  @JvmStatic fun loadReactNative(context: Context) {}
}

/**
 * Forwards only create, destroy and results; React Native's delegate also forwards resume and
 * pause.
 */
open class ReactActivityDelegate(private val activity: Activity, mainComponentName: String?) {
  private val reactContext
    get() = (activity.application as ReactApplication).reactHost.currentReactContext

  fun onCreate() {
    reactContext?.currentActivity = activity
  }

  fun onDestroy() {
    if (reactContext?.currentActivity === activity) reactContext?.currentActivity = null
  }

  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    reactContext?.onActivityResult(activity, requestCode, resultCode, data)
  }
}
