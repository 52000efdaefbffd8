/*
 * A GetCustomCredentialOption subclass built with empty request and candidate bundles and no
 * system-provider requirement, exposing its sign-in settings as fixed read-only properties.
 */
package app.credentials.googleid

import android.os.Bundle
import androidx.credentials.GetCustomCredentialOption

class CustomCredentialOptionConfig protected constructor() : GetCustomCredentialOption(
    type = "",
    requestData = Bundle(),
    candidateQueryData = Bundle(),
    isSystemProviderRequired = false,
) {

    val clientId = ""

    val hostedDomainFilter: String? = null

    val autoSelectEnabled = false

    val nonce: String? = null

    val scopes: List<String>? = null

    val requireEmailVerified = false

    val silentSignIn = false

    companion object
}
