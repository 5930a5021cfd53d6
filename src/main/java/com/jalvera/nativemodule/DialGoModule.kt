/*
 * Exposes to JavaScript the app's device constants, splash and window tweaks, a contact phone
 * picker, notification permission and push token, and Google sign-in. Two flows span calls:
 * pickPhoneNumber stores a promise in pickPromise that onActivityResult later completes, and
 * requestNotificationPermission records in shared preferences that the user was asked, which
 * getNotificationPermission reads to tell "undetermined" from "denied". hideSplash only sets
 * SplashState.ready, which MainActivity polls. Where a value is missing, many methods resolve with
 * an empty string or empty fields rather than reject.
 */
package com.jalvera.nativemodule

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.CancellationSignal
import android.provider.ContactsContract
import android.util.Log
import android.view.HapticFeedbackConstants
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.PermissionAwareActivity
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import java.util.TimeZone

/**
 * Single native module backing the app's native primitives.
 *
 * Values this device can't supply are returned as "" rather than faked. UI calls
 * post to the main thread and either resolve a promise or fire and forget.
 */
class DialGoModule(private val context: ReactApplicationContext) : NativeDialGoSpec(context), ActivityEventListener {
  // Pending contact-picker promise.
  private var pickPromise: Promise? = null

  /**
   * Registration is what routes the contact picker's result into onActivityResult below.
   */
  init {
    context.addActivityEventListener(this)
  }

  override fun getName(): String = NAME

  // ---- constants ----

  @Suppress("DEPRECATION")
  override fun getTypedExportedConstants(): MutableMap<String, Any> {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    // longVersionCode exists only from API 28; older devices fall back to the int versionCode.
    val versionCode =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    // Each value is a String; settings with no matching resource come back as "".
    return mutableMapOf(
        "apiUrl" to setting("dialgo_api_url"),
        "googleWebClientId" to setting("dialgo_google_web_client_id"),
        "googleIosClientId" to "", // iOS only
        "variant" to setting("dialgo_variant"),
        "appVersion" to (info.versionName ?: ""),
        "buildNumber" to versionCode.toString(),
        "deviceModel" to deviceModel(),
    )
  }

  /**
   * Looks up a string resource by name at runtime; getIdentifier returns 0 when no such resource
   * exists, so a missing "dialgo_variant" yields "" instead of throwing.
   */
  private fun setting(name: String): String {
    val id = context.resources.getIdentifier(name, "string", context.packageName)
    return if (id == 0) "" else context.getString(id)
  }

  // Manufacturer plus model, unless Build.MODEL already starts with the manufacturer.
  private fun deviceModel(): String {
    // Examples: MANUFACTURER "acme" with MODEL "X1" gives "Acme X1"; with MODEL "Acme X1" the
    // model is returned as is. An empty manufacturer always matches, so the model alone is
    // returned; an empty model leaves "Acme" after trim.
    val man = (Build.MANUFACTURER ?: "").replaceFirstChar { it.titlecase(Locale.ROOT) }
    val model = Build.MODEL ?: ""
    return if (model.startsWith(man, ignoreCase = true)) model else "$man $model".trim()
  }

  /**
   * Takes the first, highest-priority locale as a language tag such as "en-US".
   */
  override fun getLocale(): String = context.resources.configuration.locales[0].toLanguageTag()

  /**
   * Returns the zone ID, for example "Europe/Berlin".
   */
  override fun getTimeZone(): String = TimeZone.getDefault().id

  // ---- lifecycle / UI ----

  override fun hideSplash() {
    // Volatile write, so the splash condition checked by MainActivity sees it on its next check.
    SplashState.ready = true
  }

  override fun setBackgroundColor(color: String) {
    // An unparsable string returns without touching the UI.
    val parsed = runCatching { Color.parseColor(color) }.getOrNull() ?: return
    UiThreadUtil.runOnUiThread {
      // Without a current activity this does nothing.
      context.currentActivity?.window?.decorView?.setBackgroundColor(parsed)
    }
  }

  override fun selectionHaptic() {
    // A light tick for a change of selection (a picker row).
    UiThreadUtil.runOnUiThread {
      context.currentActivity?.window?.decorView
          ?.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }
  }

  // ---- contact picker (pick a phone number) ----

  override fun pickPhoneNumber(promise: Promise) {
    // With no activity the promise still resolves, with empty name and phone, so JS sees the same
    // shape as a cancelled pick.
    val activity = context.currentActivity
    if (activity == null) {
      promise.resolve(phoneNumber("", ""))
      return
    }
    // Only one pick is tracked; an older pending promise is resolved empty so its caller does not
    // wait forever.
    pickPromise?.resolve(phoneNumber("", "")) // superseded
    pickPromise = promise
    // If the picker cannot be started, the slot is cleared and the promise rejects.
    try {
      activity.startActivityForResult(
          Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
          PICK_REQUEST)
    } catch (e: Exception) {
      pickPromise = null
      promise.reject("E_PICKER", e)
    }
  }

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    // Results for other request codes, or with no pending pick, are ignored.
    if (requestCode != PICK_REQUEST) return
    val promise = pickPromise ?: return
    // Cleared before the query so that any outcome below leaves no stale promise.
    pickPromise = null
    val uri = data?.data
    if (resultCode != Activity.RESULT_OK || uri == null) {
      promise.resolve(phoneNumber("", ""))
      return
    }
    try {
      // The projection fixes column order, so index 0 is the display name and index 1 the number.
      context.contentResolver
          .query(
              uri,
              arrayOf(
                  ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                  ContactsContract.CommonDataKinds.Phone.NUMBER),
              null,
              null,
              null)
          ?.use { c ->
            if (c.moveToFirst()) {
              val name = c.getString(0) ?: ""
              val number = c.getString(1) ?: ""
              promise.resolve(phoneNumber(name, number))
              // This return leaves onActivityResult after use has closed the cursor, skipping the
              // empty resolve below.
              return
            }
          }
      // Reached when the query returns no cursor or no rows.
      promise.resolve(phoneNumber("", ""))
    } catch (e: Exception) {
      // Any exception from the query rejects with the same code the launch failure uses.
      promise.reject("E_PICKER", e)
    }
  }

  override fun onNewIntent(intent: Intent) {}

  private fun phoneNumber(name: String, phone: String) =
      Arguments.createMap().apply { putString("name", name); putString("phone", phone) }

  // ---- notifications ----

  private fun prefs() = context.getSharedPreferences("dialgo", Context.MODE_PRIVATE)

  /**
   * Resolves one of "granted", "undetermined" or "denied".
   */
  override fun getNotificationPermission(promise: Promise) {
    if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
      promise.resolve("granted")
      return
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      promise.resolve("denied") // master switch off and no runtime permission exists below 13
      return
    }
    // "undetermined" until the user has actually been asked, or while a rationale may still be shown.
    val asked = prefs().getBoolean(ASKED, false)
    val activity = context.currentActivity
    // Example: never asked gives "undetermined"; asked and denied once, the rationale can still
    // show, so "undetermined"; after the rationale is no longer offered, "denied". With no
    // activity and asked set, the result is "denied".
    val canAsk = !asked || (activity?.shouldShowRequestPermissionRationale(
        Manifest.permission.POST_NOTIFICATIONS) == true)
    promise.resolve(if (canAsk) "undetermined" else "denied")
  }

  /**
   * Resolves a Boolean rather than the string states getNotificationPermission uses.
   */
  override fun requestNotificationPermission(promise: Promise) {
    ensureChannel() // register the channel up front
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(
            context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
      // Permission alone is not enough: the user may still have notifications switched off for the
      // app.
      promise.resolve(NotificationManagerCompat.from(context).areNotificationsEnabled())
      return
    }
    // Only a PermissionAwareActivity (ReactActivity) can host the async callback.
    val aware = context.currentActivity as? PermissionAwareActivity
    if (aware == null) {
      promise.resolve(false)
      return
    }
    // The request is started on the UI thread; the lambda completes the promise later.
    UiThreadUtil.runOnUiThread {
      aware.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), PERMISSION_REQUEST) { code, _, grants ->
        if (code != PERMISSION_REQUEST) {
          false // not our request; leave the callback to its owner
        } else {
          // Recorded only when our request returns, feeding the asked check in
          // getNotificationPermission.
          prefs().edit().putBoolean(ASKED, true).apply()
          // An empty grants array, as from an interrupted request, counts as not granted.
          promise.resolve(grants.isNotEmpty() && grants[0] == PackageManager.PERMISSION_GRANTED)
          // Returning true marks this result as handled.
          true
        }
      }
    }
  }

  /**
   * Resolves with the token or "" on every failure path; it never rejects.
   */
  override fun getPushToken(promise: Promise) {
    // Without a configured Firebase app there is no token to fetch.
    if (FirebaseApp.getApps(context).isEmpty()) {
      promise.resolve("")
      return
    }
    // The channel exists before any token is delivered.
    ensureChannel()
    try {
      // Resolves asynchronously from the task listener; a failed task or null result gives "".
      FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
        promise.resolve(if (task.isSuccessful) (task.result ?: "") else "")
      }
    } catch (e: Exception) {
      // Covers exceptions thrown while starting the fetch.
      promise.resolve("")
    }
  }

  // ---- Google Sign-In (Credential Manager) ----

  override fun signInWithGoogle(webClientId: String, iosClientId: String, promise: Promise) {
    // Unlike the picker, a missing activity rejects here.
    val activity = context.currentActivity
    if (activity == null) {
      promise.reject("E_GOOGLE", "No activity")
      return
    }
    // The request carries a single Sign in with Google option bound to webClientId.
    val request =
        GetCredentialRequest.Builder()
            .addCredentialOption(GetSignInWithGoogleOption.Builder(webClientId).build())
            .build()
    // Callbacks run on the main executor.
    CredentialManager.create(activity).getCredentialAsync(
        activity,
        request,
        CancellationSignal(),
        ContextCompat.getMainExecutor(context),
        object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
          override fun onResult(result: GetCredentialResponse) {
            val credential = result.credential
            // Only a Google ID token credential is accepted; any other type rejects, naming that
            // type.
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
              // Resolves with the ID token string for JS to send on.
              promise.resolve(GoogleIdTokenCredential.createFrom(credential.data).idToken)
            } else {
              promise.reject("E_GOOGLE", "Unexpected credential ${credential.type}")
            }
          }

          override fun onError(e: GetCredentialException) {
            // A cancelled sheet resolves with an empty token instead of rejecting.
            Log.i("DialGo", "Google sign-in: ${e.type}: ${e.message}")
            if (e is GetCredentialCancellationException) {
              promise.resolve("") // user backed out: no error, no token to post
            } else {
              // Falls back to the exception type when there is no message.
              promise.reject("E_GOOGLE", e.message ?: e.type, e)
            }
          }
        },
    )
  }

  /**
   * Notification channels exist only from API 26; an existing "default" channel returns early, so
   * it is created at most once.
   */
  private fun ensureChannel() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val mgr = context.getSystemService(NotificationManager::class.java) ?: return
    if (mgr.getNotificationChannel(CHANNEL) != null) return
    // The channel label comes from a string resource, or "Notifications" when that resource is
    // missing.
    val name = setting("dialgo_channel_name").ifEmpty { "Notifications" }
    mgr.createNotificationChannel(
        NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_HIGH))
  }

  companion object {
    const val NAME = "DialGo"
    private const val CHANNEL = "default"
    /**
     * Key in the "dialgo" shared preferences set once the permission request has returned.
     */
    private const val ASKED = "notifications_asked"
    private const val PERMISSION_REQUEST = 4802 // sets this callback apart from other requesters
    /**
     * Distinct from PERMISSION_REQUEST so the two result paths cannot be confused.
     */
    private const val PICK_REQUEST = 4801
  }
}
