/*
 * Declares the contract for a React Native module registered under the name "DialGo". Subclasses
 * supply the exported constants and implement the bridge methods. In debug or internal builds,
 * getConstants checks that the constant keys match the declared list exactly and throws on any
 * mismatch; other builds return the map unchecked.
 */
package com.jalvera.nativemodule;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeDialGoSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "DialGo";

  public NativeDialGoSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @Override
  @Nullable
  public final Map<String, Object> getConstants() {
    Map<String, Object> typedExportedConstants = getTypedExportedConstants();
    // The key checks below run only in debug or internal builds, so a mismatch fails loudly during
    // development instead of in release.
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {

      Set<String> declaredConstants =
          new HashSet<>(
              Arrays.asList(
                  "apiUrl",
                  "appVersion",
                  "buildNumber",
                  "deviceModel",
                  "googleIosClientId",
                  "googleWebClientId",
                  "variant"));
      Set<String> deprecatedConstants = new HashSet<>();


      // A copy is taken so that the removeAll calls leave the subclass's map intact; for example,
      // an extra key "foo" leaves {foo} here and throws.
      Set<String> newExportedConstants = new HashSet<>(typedExportedConstants.keySet());
      newExportedConstants.removeAll(declaredConstants);
      newExportedConstants.removeAll(deprecatedConstants);
      if (!newExportedConstants.isEmpty()) {
        throw new IllegalStateException(
            String.format(
                "Native Module Flow doesn't declare constants: %s", newExportedConstants));
      }
      // declaredConstants is a fresh local set, so mutating it is harmless; a missing key such as
      // "variant" stays in it and throws.
      declaredConstants.removeAll(typedExportedConstants.keySet());
      if (!declaredConstants.isEmpty()) {
        throw new IllegalStateException(
            String.format("Native Module doesn't fill in constants: %s", declaredConstants));
      }
    }
    return typedExportedConstants;
  }

  /**
   * Must return all seven declared keys and no others; in checked builds a null result fails at
   * keySet.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  /**
   * Results go back through the promise rather than a return value.
   */
  @ReactMethod
  public abstract void signInWithGoogle(
      String webClientId, String iosClientId, Promise promise);

  @ReactMethod
  public abstract void pickPhoneNumber(Promise promise);

  @ReactMethod
  public abstract void selectionHaptic();

  /**
   * A blocking synchronous method: the JavaScript caller waits for the returned string.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getTimeZone();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getLocale();

  @ReactMethod
  public abstract void setBackgroundColor(String hex);

  @ReactMethod
  public abstract void hideSplash();

  @ReactMethod
  public abstract void requestNotificationPermission(Promise promise);

  @ReactMethod
  public abstract void getNotificationPermission(Promise promise);

  @ReactMethod
  public abstract void getPushToken(Promise promise);
}
