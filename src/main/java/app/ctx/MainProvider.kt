/*
 * Declares a router-provided service that exposes the main module's update-prompt state and
 * launches fragments by path. Callers obtain it through getInstance, which can return null.
 */
package app.ctx

import android.content.Context
import android.os.Bundle
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import kotlinx.coroutines.flow.MutableStateFlow

interface MainProvider : PvIProvider {

    fun isUpdating(): Boolean

    fun isShowing(): Boolean

    /**
     * Returns a MutableStateFlow, so holders can both observe visibility and change it.
     */
    fun getVisibleFlow(): MutableStateFlow<Boolean>

    fun isReady(): Boolean

    fun isForceUpdate(): Boolean

    fun dismissUpdate()

    fun getDismissFlow(): MutableStateFlow<Boolean>

    fun isUpdateChecked(): Boolean

    fun showUpGradeDialog(
        onConfirmClick: (() -> Unit)? = null,
        onCloseClick: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    )

    /**
     * The result is nullable, so callers must handle a missing provider.
     */
    companion object {
        @JvmStatic
        fun getInstance(): MainProvider? {
            return insOrNull(
                MainProvider::class,
                "/main/main_module/PvMainProvider"
            )
        }
    }


    /**
     * 启动某个fragment
     */
    fun startFragment(context: Context, path: String, bundle: Bundle?)
}
