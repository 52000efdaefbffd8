package app.pop

import android.app.Activity
import android.content.Context
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull

/**
 * Application-level provider contract.
 *
 * Resolved through the router under `/main/main/PvApplicationProvider`.
 */
interface PvApplicationProvider : PvIProvider {

    /** Initialise the SDKs. */
    fun initSdk(context: Context)

    /**
     * Load and show the consent form when required. [callback] receives
     * the result.
     */
    fun loadAndShowConsentFormIfRequired(
        activity: Activity,
        callback: ((Boolean) -> Unit)? = null,
    )

    /** Launch the consent form directly. */
    fun showConsentForm(
        activity: Activity,
        callback: ((Boolean) -> Unit)?,
    )

    /** Return the consent texts. */
    fun getConsentTexts(): Pair<String?, String?>

    fun onConsentDismissed()

    companion object {
        // The router is queried again on every read of this property, so the value is not cached
        // here. Callers must handle null when no implementation is registered under this path.
        val INSTANCE: PvApplicationProvider?
            get() = insOrNull(PvApplicationProvider::class,
                "/main/main/PvApplicationProvider")
    }
}
