package com.facebook.react

import android.app.Application
import com.jalvera.nativemodule.DialGoPackage

/** The app's linked React Native packages: React Native's build writes this class for each app. */
class PackageList(application: Application) {
  /**
   * Each read builds a new list holding a new DialGoPackage.
   */
  val packages: ArrayList<ReactPackage>
    get() = arrayListOf(DialGoPackage())
}
