/*
 * Checks how MainActivity starts, and what the DialGo module it exposes reports. The controller is
 * built but not set up in the field, so each test can first set SplashState, the build properties
 * or the locale and time zone. The activity, context and module are getters, so they are read
 * after that setup.
 */
package com.jalvera.app

import android.view.View
import com.facebook.react.PackageList
import com.jalvera.nativemodule.DialGoModule
import com.jalvera.nativemodule.DialGoPackage
import com.jalvera.nativemodule.SplashState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.time.Duration
import java.util.TimeZone

/** The app as the manifest starts it, and the module as JavaScript reaches it. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
  private val controller = Robolectric.buildActivity(MainActivity::class.java)
  private val activity get() = controller.get()
  private val context get() = (activity.application as MainApplication).reactHost.currentReactContext!!
  private val module get() = context.getNativeModule("DialGo") as DialGoModule

  @Test
  fun startsTheAppWithTheActivityCurrent() {
    controller.setup()
    assertTrue(activity.application is MainApplication)
    assertTrue(activity.isResumed)
    // The activity delegate sets the current activity on create; on destroy it clears it only if
    // it still points at this activity.
    assertSame(activity, context.currentActivity)
    assertSame(module, context.getNativeModule("DialGo"))
    controller.destroy()
    assertNull(context.currentActivity)
  }

  @Test
  fun keepsTheSplashUntilHideSplashOrTheTimeLimit() {
    // Reset before setup, because the splash condition is installed when the activity is created.
    SplashState.ready = false
    controller.setup()
    val content = activity.findViewById<View>(android.R.id.content)!!
    assertTrue(content.viewTreeObserver.dispatchOnPreDraw()) // draw cancelled: splash kept
    module.hideSplash()
    // After hideSplash the pre-draw listener no longer cancels drawing.
    assertFalse(content.viewTreeObserver.dispatchOnPreDraw())

    SplashState.ready = false
    val late = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val lateContent = late.findViewById<View>(android.R.id.content)!!
    assertTrue(lateContent.viewTreeObserver.dispatchOnPreDraw())
    // With hideSplash never called, running 9 seconds of delayed tasks ends the wait on its own.
    shadowOf(late.mainLooper).idleFor(Duration.ofSeconds(9))
    assertFalse(lateContent.viewTreeObserver.dispatchOnPreDraw())
  }

  @Test
  fun registersTheModuleAsATurboModule() {
    controller.setup()
    // single() also checks that exactly one package is linked.
    val pkg = PackageList(activity.application).packages.single() as DialGoPackage
    val info = pkg.getReactModuleInfoProvider().getReactModuleInfos().getValue("DialGo")
    assertTrue(info.isTurboModule)
    assertEquals(DialGoModule::class.java.name, info.className)
    assertTrue(pkg.getModule("DialGo", context) is DialGoModule)
    // An unknown name gives null from both the package and the context.
    assertNull(pkg.getModule("Other", context))
    assertNull(context.getNativeModule("Other"))
  }

  @Test
  fun exportsTheDeclaredConstants() {
    ShadowBuild.setManufacturer("Google")
    ShadowBuild.setModel("Pixel 8")
    controller.setup()
    assertEquals(
        mapOf(
            "apiUrl" to "http://localhost:8080",
            "googleWebClientId" to "dialgo-web-client.apps.googleusercontent.com",
            "googleIosClientId" to "",
            "variant" to "development",
            "appVersion" to "1.0.0",
            "buildNumber" to "1",
            "deviceModel" to "Google Pixel 8"),
        module.getConstants())
    ShadowBuild.setModel("Google Pixel") // the model already names its maker
    // The constants are built again on each call, so the model change shows here.
    assertEquals("Google Pixel", module.getConstants()!!["deviceModel"])
  }

  @Test
  @Config(qualifiers = "fr-rCA")
  fun givesTheDeviceLocaleAndTimeZone() {
    val zone = TimeZone.getDefault()
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
    try {
      controller.setup()
      assertEquals("fr-CA", module.getLocale())
      assertEquals("Asia/Tokyo", module.getTimeZone())
    } finally {
      // The default time zone is JVM-wide, so it is put back even if an assertion fails.
      TimeZone.setDefault(zone)
    }
  }
}
