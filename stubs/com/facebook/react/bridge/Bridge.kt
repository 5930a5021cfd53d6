// Stand-in for React Native's bridge (React Native cannot run on a desktop JVM): the context builds each
// module once, through the info provider of the package that names it, keeps the current activity and
// hands activity results to its ActivityEventListeners.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactPackage

interface NativeModule {
  fun getName(): String
}

interface ActivityEventListener {
  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

  fun onNewIntent(intent: Intent)
}

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?)

  fun reject(code: String, throwable: Throwable?)

  fun reject(code: String, message: String?, throwable: Throwable?)
}

annotation class ReactMethod(val isBlockingSynchronousMethod: Boolean = false)

/**
 * A plain HashMap here, so tests can compare it with a Kotlin map. In React Native, WritableMap is
 * an interface, and its native-backed maps are not Java maps.
 */
class WritableMap : HashMap<String, Any?>() {
  fun putString(key: String, value: String?) {
    put(key, value)
  }
}

object Arguments {
  @JvmStatic fun createMap() = WritableMap()
}

object UiThreadUtil {
  @JvmStatic
  fun runOnUiThread(runnable: Runnable) {
    Handler(Looper.getMainLooper()).post(runnable)
  }
}

open class ReactApplicationContext(base: Context, private val packages: List<ReactPackage>) :
    ContextWrapper(base) {
  var currentActivity: Activity? = null
  private val listeners = mutableListOf<ActivityEventListener>()
  private val modules = mutableMapOf<String, NativeModule>()

  fun addActivityEventListener(listener: ActivityEventListener) {
    listeners += listener
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    listeners.toList().forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
  }

  fun getNativeModule(name: String): NativeModule? =
      modules[name]
          ?: packages
              .filterIsInstance<BaseReactPackage>()
              .firstOrNull { name in it.getReactModuleInfoProvider().getReactModuleInfos() }
              ?.getModule(name, this)
              ?.also { modules[name] = it }
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule {
  open fun getConstants(): Map<String, Any>? = null
}
