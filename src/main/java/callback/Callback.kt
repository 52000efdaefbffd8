package callback

import app.user.session.RecoveryStatusInfo

interface Callback<T> {
    /**
     * Both code and msg are nullable, so handlers must accept missing values.
     */
    fun onError(code: Int?, msg: String?)
    fun onSuccess(t: RecoveryStatusInfo?)
}
