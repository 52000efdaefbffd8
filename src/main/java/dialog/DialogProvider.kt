package dialog

import android.app.Activity
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull

/**
 * Shows the notice module's pending dialog; null while no module registers it.
 */
interface DialogProvider : PvIProvider {
    fun canShowDialog(activity: Activity, callback: (Boolean) -> Unit)

    fun showDialog(activity: Activity)

    companion object {
        fun getInstance(): DialogProvider? = insOrNull(DialogProvider::class, "/main/notice/dialog")
    }
}
