// Stand-in for Google Play services' sign-in provider (Google's service is unreachable here): answers
// Sign in with Google for the device's first Google account, with an unsigned ID token made from that
// account and the requested web client id; with no Google account, as a user who backs out of the sheet.
package androidx.credentials.playservices

import android.accounts.AccountManager
import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

class CredentialProviderPlayServicesImpl(context: Context) : CredentialProvider {
  /**
   * Always true in this stub, whereas the Play services provider reports whether Google Play
   * services is usable on the device.
   */
  override fun isAvailableOnDevice() = true

  override fun onGetCredential(
      context: Context,
      request: GetCredentialRequest,
      cancellationSignal: CancellationSignal?,
      executor: Executor,
      callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
  ) {
    val option = request.credentialOptions.filterIsInstance<GetSignInWithGoogleOption>().firstOrNull()
    val account = AccountManager.get(context).getAccountsByType("com.google").firstOrNull()
    // The cancellation signal is never checked here, so a cancelled request still gets its
    // callback, unlike the real provider.
    executor.execute {
      when {
        option == null -> callback.onError(NoCredentialException("Only Sign in with Google is offered"))
        account == null -> callback.onError(GetCredentialCancellationException("No Google account"))
        else -> {
          val claims = JSONObject().put("iss", "https://accounts.google.com").put("aud", option.serverClientId)
              .put("sub", account.name).put("email", account.name)
          val idToken = listOf("""{"alg":"none","typ":"JWT"}""", claims.toString(), "")
              .joinToString(".") { Base64.encodeToString(it.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }
          val credential = GoogleIdTokenCredential.Builder().setId(account.name).setIdToken(idToken).build()
          callback.onResult(GetCredentialResponse(credential))
        }
      }
    }
  }

  override fun onCreateCredential(
      context: Context,
      request: CreateCredentialRequest,
      cancellationSignal: CancellationSignal?,
      executor: Executor,
      callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
  ) {
    // Every create request fails as unsupported here, unlike the Play services provider, which can
    // save passwords and passkeys.
    executor.execute { callback.onError(CreateCredentialUnsupportedException("Only sign-in is offered")) }
  }

  override fun onClearCredential(
      request: ClearCredentialStateRequest,
      cancellationSignal: CancellationSignal?,
      executor: Executor,
      callback: CredentialManagerCallback<Void?, ClearCredentialException>,
  ) {
    executor.execute { callback.onResult(null) }
  }
}
