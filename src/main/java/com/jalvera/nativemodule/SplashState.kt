package com.jalvera.nativemodule

import android.os.SystemClock

/**
 * The "hide the splash" handshake shared by the native module (which JS calls once it has
 * decided what to show) and MainActivity (which keeps the system splash on screen until then).
 * Bounded so a JS error that never reaches [DialGoModule.hideSplash] can't wedge the app on
 * the splash.
 */
object SplashState {
  @Volatile var ready = false
  /**
   * Captured when the object is first touched, normally by the activity's keep condition.
   * elapsedRealtime is unaffected by wall-clock changes.
   */
  private val shownAt = SystemClock.elapsedRealtime()
  private const val LIMIT_MS = 8_000L

  /** True while the system splash should keep covering the window. */
  fun keep(): Boolean = !ready && SystemClock.elapsedRealtime() - shownAt < LIMIT_MS
}
