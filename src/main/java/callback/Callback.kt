/*
 * Callback reporting either a nullable error code and message, or a recovery-status result.
 */
package callback

import app.user.session.PvRecoveryStatusInfo

interface Callback<T> {
    fun onError(code: Int?, msg: String?)
    fun onSuccess(t: PvRecoveryStatusInfo?)
}
