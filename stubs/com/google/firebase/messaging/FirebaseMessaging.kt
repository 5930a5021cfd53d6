// Stand-in for Firebase Cloud Messaging (Google's service is unreachable here): the registration token
// is made once per install and kept.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor(private val app: FirebaseApp) {
  val token: Task<String>
    get() {
      val prefs = app.applicationContext.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
      val token = prefs.getString("token", null)
          ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
      // Completes at once, unlike Firebase's network-bound task.
      return Tasks.forResult(token)
    }

  companion object {
    @JvmStatic fun getInstance() = FirebaseMessaging(FirebaseApp.getInstance())
  }
}
