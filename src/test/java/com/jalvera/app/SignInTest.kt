/*
 * Drives signInWithGoogle through Credential Manager. The Before step marks the system credential
 * service unavailable, so requests go to the Play services provider class instead. JUnit sets up
 * the activity in the field initialisers, before that step runs, but every sign-in call comes
 * after it. signIn() makes a fresh promise, runs the looper so the provider's callback arrives,
 * and returns what was recorded.
 */
package com.jalvera.app

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.util.Base64
import com.jalvera.nativemodule.DialGoModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

/** Google sign-in through Credential Manager and the provider that the manifest declares. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
  @Before fun useTheManifestsProvider() = ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)

  private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val context = (controller.get().application as MainApplication).reactHost.currentReactContext!!
  private val module = context.getNativeModule("DialGo") as DialGoModule

  private fun signIn(): List<Any?> {
    val promise = RecordingPromise()
    module.signInWithGoogle("web-42.apps.googleusercontent.com", "", promise)
    shadowOf(controller.get().mainLooper).idle()
    return promise.results
  }

  @Test
  fun givesTheAccountsIdTokenOrNothingWhenTheUserBacksOut() {
    // With no Google account the user counts as backing out, and the promise resolves with an
    // empty string instead of rejecting.
    assertEquals(listOf(""), signIn())
    shadowOf(AccountManager.get(context)).addAccount(Account("ana@gmail.com", "com.google"))
    val token = signIn().single() as String
    // The middle part of the dot-separated token holds the claims as URL-safe Base64 JSON.
    val claims = JSONObject(String(Base64.decode(token.split(".")[1], Base64.URL_SAFE)))
    assertEquals("ana@gmail.com", claims.getString("email"))
    assertEquals("web-42.apps.googleusercontent.com", claims.getString("aud"))
  }

  @Test
  fun rejectsWithoutAnActivity() {
    controller.destroy()
    // With no current activity the call rejects with the E_GOOGLE code.
    assertEquals(listOf("E_GOOGLE"), signIn())
  }
}
