// Stand-in for Firebase's FirebaseApp (Google's service is unreachable here): initializeApp registers
// the default app, as the real app's startup does when it is configured.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
  companion object {
    private var defaultApp: FirebaseApp? = null

    @JvmStatic fun getApps(context: Context): List<FirebaseApp> = listOfNotNull(defaultApp)

    @JvmStatic
    fun initializeApp(context: Context): FirebaseApp =
        defaultApp ?: FirebaseApp(context.applicationContext).also { defaultApp = it }

    @JvmStatic
    fun getInstance(): FirebaseApp =
        defaultApp ?: throw IllegalStateException("Default FirebaseApp is not initialized")
  }
}
