/*
 * Contract for a platform-specific login that suspends against a FragmentActivity and reports a
 * PvAuthResult, whose defaults describe success with code 0.
 */
package auth

import androidx.fragment.app.FragmentActivity

interface PlatformAuthenticator {
    val platform: String

    data class PvAuthResult(
        val code: Int = 0,
        val msg: String = "success",
        val token: String? = null,
        val ext: Map<String, String> = emptyMap(),
        val error: Throwable? = null
    ) {
        companion object
    }

    suspend fun authenticate(activity: FragmentActivity): PvAuthResult
}
