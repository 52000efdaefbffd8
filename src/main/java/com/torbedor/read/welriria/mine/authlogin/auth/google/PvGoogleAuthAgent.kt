/*
 * Gets a Google ID token through the androidx Credential Manager and maps the result to a
 * PvAuthResult. authenticate builds a Sign in with Google request from a server client id string
 * resource and suspends on getCredential. It then hands the response to extractIdToken. Every
 * failure, whether an exception or an unusable credential, ends as a result with code -3. logout
 * separately asks Credential Manager to clear the stored credential state and never throws.
 */
package com.torbedor.read.welriria.mine.authlogin.auth.google

import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.fragment.app.FragmentActivity
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.torbedor.read.welriria.PvLOG
import auth.PlatformAuthenticator
import res.StringIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

object PvGoogleAuthAgent : PlatformAuthenticator {
    override val platform: String
        get() = "google"

    override suspend fun authenticate(activity: FragmentActivity): PlatformAuthenticator.PvAuthResult =
        withContext(Dispatchers.Main) {
            val credentialManager: CredentialManager = CredentialManager.create(activity)
            // 以服务端 clientId 构建 Google 登录选项
            val googleIdOption: GetSignInWithGoogleOption = GetSignInWithGoogleOption.Builder(activity.getString(StringIds.googleServerClientId)).build()

            val request =
                GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build()

            // Stays null if getCredential throws or extractIdToken rejects the response, which
            // selects the -3 branch below.
            var idToken: String? = null
            try {
                // Suspends while the system sign-in UI is shown. User cancellation and "no
                // credential available" arrive as exceptions and land in the catch.
                val response = credentialManager.getCredential(
                    request = request,
                    context = activity
                )
                idToken = extractIdToken(response)
            } catch (e: Exception) {
                handleFailure(e)

            }
            // Cancellation, missing accounts and parsing errors all collapse into the same code,
            // -3, with no message or error attached.
            if (idToken != null) {
                PlatformAuthenticator.PvAuthResult(token = idToken)
            } else {
                PlatformAuthenticator.PvAuthResult(-3)
            }
        }

    /**
     * Gets the idToken from a GetCredentialResponse
     * @param result A GetCredentialResponse
     * @return ID token, or null if unexpected type or invalid token
     */
    private fun extractIdToken(result: GetCredentialResponse): String? {
        // Only a CustomCredential whose type is the Google ID token type yields a token. Any other
        // credential class or type returns null.
        val credential = result.credential
        if (credential is CustomCredential) {
            // If GoogleIdToken is available, extract the idToken
            if (credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                try {
                    // Parses the credential's data Bundle and throws GoogleIdTokenParsingException
                    // if the bundle is malformed.
                    val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                    PvLOG.logError(
                        "auth_google",
                        "Received an googleIdTokenCredential :\n" + googleIdTokenCredential.idToken
                    )
                    return googleIdTokenCredential.idToken
                } catch (e: GoogleIdTokenParsingException) {
                    PvLOG.logErrorWithThrowable("auth_google", "Received an invalid google id token response", e)
                }
            } else {
                PvLOG.logError("auth_google", "Unexpected type of credential")
            }
        } else {
            PvLOG.logError("auth_google", "Unexpected type of credential")
        }
        return null
    }

    /**
     * Only logs the exception at debug level. The caller learns of the failure only through the
     * null token.
     */
    private fun handleFailure(e: Exception) {
        PvLOG.logDebug("auth_google", "Google handleFailure：$e")
    }

    suspend fun logout(context: Context) {
        PvLOG.logDebug("auth_google", "Google logout~")
        // Any failure while clearing is caught and logged, so the caller's logout flow continues
        // either way.
        runCatching {
            val cs = ClearCredentialStateRequest()
            val credentialManager = CredentialManager.create(context)
            credentialManager.clearCredentialState(cs)
        }.onFailure {
            PvLOG.logDebug("auth_google", "Google logout failure: $it")
        }
    }

}
