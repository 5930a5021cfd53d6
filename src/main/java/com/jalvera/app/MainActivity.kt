/*
 * Hosts the React Native root component "DialGo" and keeps the system splash over the window while
 * SplashState.keep() is true, so the splash lasts until the native module marks JS ready or the
 * time limit passes.
 */
package com.jalvera.app

import android.os.Bundle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.jalvera.nativemodule.SplashState
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {
  override fun getMainComponentName(): String = "DialGo"

  override fun onCreate(savedInstanceState: Bundle?) {
    // Keep the system splash visible until the module says the JS is ready.
    installSplashScreen().setKeepOnScreenCondition { SplashState.keep() }
    // installSplashScreen must run before super.onCreate; passing null means any saved instance
    // state is not restored.
    super.onCreate(null)
  }

  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName)
}
