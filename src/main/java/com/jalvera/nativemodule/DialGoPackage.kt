/*
 * Registers the native module with React Native: the info provider declares "DialGo" as a lazily
 * created TurboModule, and getModule builds a DialGoModule when React asks for that name.
 */
package com.jalvera.nativemodule

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * The Android TurboModule package: constructs and registers the single native module.
 */
class DialGoPackage : BaseReactPackage() {
  /**
   * Any other name returns null, so this package supplies no other module.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
      if (name == DialGoModule.NAME) DialGoModule(reactContext) else null

  override fun getReactModuleInfoProvider() =
      ReactModuleInfoProvider {
        // The flags mark it as a TurboModule that is not created eagerly and cannot replace an
        // existing module of the same name.
        mapOf(
            DialGoModule.NAME to
                ReactModuleInfo(
                    DialGoModule.NAME,
                    DialGoModule::class.java.name,
                    false, // canOverrideExistingModule
                    false, // needsEagerInit
                    false, // isCxxModule
                    true, // isTurboModule (new arch)
                ),
        )
      }
}
