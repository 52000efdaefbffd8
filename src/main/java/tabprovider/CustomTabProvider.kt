/*
 * Router-located service that opens URLs. The companion getter looks it up by its route path on
 * every access and may yield null.
 */
package tabprovider

import android.os.Bundle
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull

interface CustomTabProvider : PvIProvider {
    companion object {
        val provider: CustomTabProvider?
            get() = insOrNull(
                CustomTabProvider::class,
                "/main/androidx_custom_tab/provider"
            )
    }

    fun openUrl(url: String, extParams: Bundle? = null)
}
