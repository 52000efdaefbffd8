/*
 * Holds a nullable installation id and its auth token.
 */
package installation

data class InstallationId(
    val fid: String?,
    val authToken: String?,
) {
    override fun toString(): String {
        return "FirebaseInstallationId(fid=$fid, authToken=$authToken)"
    }
}
