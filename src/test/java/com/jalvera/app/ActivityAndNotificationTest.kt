/*
 * Runs DialGoModule's colour, haptic, contact-picking, notification and push-token methods under
 * Robolectric on a MainActivity that has been through setup, so the React context built by
 * MainApplication's host already holds that activity as current. Each test gets the module from
 * that context by name and calls it. Where the module answers later, idle() runs the main looper's
 * queued work first. Each test then checks the window, the shadowed activity or what a
 * RecordingPromise collected. Activity results and permission answers are fed in by hand through
 * the activity, which passes them on to the module.
 */
package com.jalvera.app

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.HapticFeedbackConstants
import com.facebook.react.bridge.Promise
import com.google.firebase.FirebaseApp
import com.jalvera.nativemodule.DialGoModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Records what a module method gives JavaScript: resolved values, or the codes it rejects with. */
class RecordingPromise : Promise {
  /**
   * Each resolve or reject appends one entry, so the list shows how many answers came and in what
   * order. A rejection keeps only its code and drops the message and throwable.
   */
  val results = mutableListOf<Any?>()

  override fun resolve(value: Any?) {
    results += value
  }

  override fun reject(code: String, message: String?) {
    results += code
  }

  override fun reject(code: String, throwable: Throwable?) {
    results += code
  }

  override fun reject(code: String, message: String?, throwable: Throwable?) {
    results += code
  }
}

/** The device's contacts, holding one phone row. */
class ContactsProvider : ContentProvider() {
  override fun onCreate() = true

  /**
   * Gives back exactly the requested columns with one row, ignoring the uri and selection: the
   * Phone.NUMBER column holds the number and every other column the name. For example, the columns
   * [name, number] give ["Ana Ruiz", "+34 600 111 222"]. A null projection throws at the !!.
   */
  override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
      MatrixCursor(projection).apply {
        addRow(projection!!.map { if (it == Phone.NUMBER) "+34 600 111 222" else "Ana Ruiz" })
      }

  /**
   * Writes are not supported: there is no type, insert returns null, and delete and update report
   * zero rows.
   */
  override fun getType(uri: Uri) = null

  override fun insert(uri: Uri, values: ContentValues?) = null

  override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

  override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** The activity and notification calls, made as JavaScript makes them on the app launched from the manifest. */
@RunWith(RobolectricTestRunner::class)
class ActivityAndNotificationTest {
  /**
   * JUnit builds a new test instance for each test, so every test gets its own created and resumed
   * activity.
   */
  private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val activity = controller.get()
  private val context = (activity.application as MainApplication).reactHost.currentReactContext!!
  private val module = context.getNativeModule("DialGo") as DialGoModule
  private val decor = activity.window.decorView

  /**
   * Runs the tasks posted to the main looper. Calls that post their work must be followed by this
   * before anything is asserted.
   */
  private fun idle() = shadowOf(activity.mainLooper).idle()

  private fun pair(name: String, phone: String) = mapOf("name" to name, "phone" to phone)

  @Test
  fun setsTheBackgroundColourUnlessItCannotBeParsed() {
    module.setBackgroundColor("#336699")
    idle()
    // "#336699" has no alpha, so it is parsed as opaque: 0xFF336699, which is negative as an Int
    // because its top bit is set.
    assertEquals(0xFF336699.toInt(), (decor.background as ColorDrawable).color)
    module.setBackgroundColor("not a colour")
    idle()
    // An unparseable string leaves the earlier colour in place.
    assertEquals(0xFF336699.toInt(), (decor.background as ColorDrawable).color)
  }

  @Test
  fun performsASelectionTick() {
    module.selectionHaptic()
    idle()
    assertEquals(HapticFeedbackConstants.CLOCK_TICK, shadowOf(decor).lastHapticFeedbackPerformed())
  }

  @Test
  fun picksAPhoneNumberFromContacts() {
    // Registering under the contacts authority makes the module's queries on Phone URIs reach
    // ContactsProvider.
    Robolectric.setupContentProvider(ContactsProvider::class.java, "com.android.contacts")
    val first = RecordingPromise()
    val second = RecordingPromise()
    module.pickPhoneNumber(first)
    module.pickPhoneNumber(second)
    // The second call answers the pending first promise with an empty name and phone, with no
    // looper run needed.
    assertEquals(listOf(pair("", "")), first.results) // superseded
    // Only one pick was started, for the second promise.
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_PICK, started.intent.action)
    assertEquals(Phone.CONTENT_URI, started.intent.data)
    // The row id 7 makes no difference, because the provider returns the same row for any uri.
    val picked = Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7"))
    // Delivers the result under the started intent's request code, and the activity forwards it to
    // the module's listener.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked)
    assertEquals(listOf(pair("Ana Ruiz", "+34 600 111 222")), second.results)

    val cancelled = RecordingPromise()
    module.pickPhoneNumber(cancelled)
    // A cancelled result with no data resolves with an empty pair rather than rejecting.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
    assertEquals(listOf(pair("", "")), cancelled.results)

    controller.destroy()
    val noActivity = RecordingPromise()
    module.pickPhoneNumber(noActivity)
    // Once the activity is destroyed the context has no current activity, so the module answers at
    // once with an empty pair.
    assertEquals(listOf(pair("", "")), noActivity.results)
  }

  @Test
  fun asksForNotificationsAndReportsTheAnswer() {
    val notifications = activity.getSystemService(NotificationManager::class.java)!!
    val state = RecordingPromise()
    // The state promise collects all three reports, checked together at the end: first with
    // notifications enabled, then disabled, then after a refusal.
    module.getNotificationPermission(state)
    shadowOf(notifications).setNotificationsEnabled(false)
    module.getNotificationPermission(state)

    val granted = RecordingPromise()
    module.requestNotificationPermission(granted)
    // The channel and permission request come from posted work, so they appear only after idle().
    idle()
    assertEquals("DialGo", notifications.getNotificationChannel("default").name)
    val asked = shadowOf(activity).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
    // An answer under code 1 is not taken as the module's: the promise stays pending, and the
    // listener stays registered for the next answer.
    activity.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    assertEquals(emptyList<Any?>(), granted.results) // another requester's answer
    // 0 is PERMISSION_GRANTED, so the promise resolves true.
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
    assertEquals(listOf(true), granted.results)

    val refused = RecordingPromise()
    module.requestNotificationPermission(refused)
    idle()
    // -1 is PERMISSION_DENIED, so the promise resolves false. The same request code is reused for
    // the second request.
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
    assertEquals(listOf(false), refused.results)
    module.getNotificationPermission(state)
    assertEquals(listOf("granted", "undetermined", "denied"), state.results)
  }

  @Test
  fun givesThePushTokenOnceFirebaseIsConfigured() {
    val tokens = RecordingPromise()
    module.getPushToken(tokens)
    FirebaseApp.initializeApp(context)
    module.getPushToken(tokens)
    module.getPushToken(tokens)
    idle()
    // The first token was asked for before Firebase was set up, so it is empty.
    assertEquals("", tokens.results[0])
    assertNotEquals("", tokens.results[1])
    // Later calls give the same token because it is kept after it is first made.
    assertEquals(tokens.results[1], tokens.results[2])
  }
}
