/*
 * Builds a Credential Manager request option for a Google ID token: the constructor gives
 * GetCustomCredentialOption the token credential type and two boolean flags, both true. It also
 * passes two bundles with the same contents from createBundle, one as request data and one as
 * candidate query data. The init block rejects an empty serverClientId with
 * IllegalArgumentException. Builder is a short way to reach the constructor from a server client
 * ID alone.
 */
package app.credentials.googleid

import android.os.Bundle
import androidx.credentials.GetCustomCredentialOption
import kotlin.jvm.JvmStatic

class GoogleIdTokenOption(
    /*
     * The Google client ID for your server.
     */
    val serverClientId: String,
    /*
     * hostedDomainFilter
     * The hosted domain filter to apply.
     */
    val hostedDomainFilter: String?,
    /*
     * nonce
     * The nonce to use when generating a request.
     */
    val nonce: String?,
) : GetCustomCredentialOption(
    "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL",
    createBundle(serverClientId, hostedDomainFilter, nonce, true),
    createBundle(serverClientId, hostedDomainFilter, nonce, true),
    true,
    true,
) {
    /**
     * build forwards serverClientId together with the builder's hostedDomainFilter and nonce
     * fields, which start as null.
     */
    class Builder constructor(private val serverClientId: String) {
        private var hostedDomainFilter: String? = null
        private var nonce: String? = null

        fun build(): GoogleIdTokenOption {
            return GoogleIdTokenOption(serverClientId, hostedDomainFilter, nonce)
        }
    }

    init {
        // Init blocks run after the superclass constructor, so both bundles are already built by
        // the time an empty serverClientId is rejected here.
        require(serverClientId.length > 0) { "serverClientId should not be empty" }
    }

    companion object {
        @JvmStatic
        fun createBundle(
            serverClientId: String,
            hostedDomainFilter: String?,
            nonce: String?,
            autoSelectEnabled: Boolean
        ): Bundle {
            // A null nonce or hostedDomainFilter is stored as a null String entry under its key,
            // not left out of the bundle.
            val extras = Bundle()
            extras.putString(
                "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_SERVER_CLIENT_ID",
                serverClientId
            )
            extras.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_NONCE", nonce)
            extras.putString(
                "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_HOSTED_DOMAIN_FILTER",
                hostedDomainFilter
            )
            extras.putBoolean(
                "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_AUTO_SELECT_ENABLED",
                true
            )
            // The subtype entry is the same fixed string in every bundle, whatever arguments are
            // passed.
            extras.putString(
                "com.google.android.libraries.identity.googleid.BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE",
                "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL"
            )
            return extras
        }
    }
}
