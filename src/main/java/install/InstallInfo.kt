/*
 * Holds install attribution values, all optional, with times in seconds, and classifies them as
 * unset or complete.
 */
package install

data class InstallInfo(
    val installReferrerUrl: String? = null,
    val installVersion     : String? = null,

    val installReferrerClickSec      : Long? = null,              // in second
    val installBeginSec              : Long? = null,              // in second

    val installReferrerClickServerSec: Long? = null,              // in second
    val installBeginServerSec        : Long? = null,              // in second
    val isGooglePlayInstant          : Boolean? = null
) {
    /**
     * True only when every field is missing. A timestamp of 0 counts as missing, but
     * isGooglePlayInstant = false counts as set.
     */
    fun isUnset() =
        installReferrerUrl == null &&
        installVersion == null &&
        (installReferrerClickSec == null || installReferrerClickSec == 0L) &&
        (installBeginSec == null || installBeginSec == 0L) &&
        (installReferrerClickServerSec == null || installReferrerClickServerSec == 0L) &&
        (installBeginServerSec == null || installBeginServerSec == 0L) &&
        isGooglePlayInstant == null

    /**
     * True only when every field is present and every timestamp is nonzero. For example, a value
     * with only installVersion set is neither unset nor complete.
     */
    fun isComplete() =
        installReferrerUrl != null &&
        installVersion != null &&
        (installReferrerClickSec != null && installReferrerClickSec != 0L) &&
        (installBeginSec != null && installBeginSec != 0L) &&
        (installReferrerClickServerSec != null && installReferrerClickServerSec != 0L) &&
        (installBeginServerSec != null && installBeginServerSec != 0L) &&
        isGooglePlayInstant != null
}
