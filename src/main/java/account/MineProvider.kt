/*
 * Declares the mine-module contract, reached through the router, covering page refresh, VIP state
 * and paged data loading. VIP info is exposed as a StateFlow and written through setVipInfo, while
 * refreshVipStatus and updateVipStatus suspend.
 */
package account

import androidx.fragment.app.FragmentManager
import app.account.VipInfo
import com.torbedor.read.welriria.app.vod.scene.data.model.PvVideoModel
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import kotlinx.coroutines.flow.StateFlow

interface MineProvider : PvIProvider {

    fun refreshMineData()
    fun joinActivity(actId: String)
    suspend fun refreshVipStatus()
    fun onBackPressed(): Boolean
    fun getPageSource(): String
    fun getVipInfoFlow(): StateFlow<VipInfo?>
    fun setVipInfo(vipInfo: VipInfo)
    fun isVipUser(): Boolean
    /**
     * remote is untyped and defaults to null, so callers may call this without arguments.
     */
    suspend fun updateVipStatus(remote: Any? = null)

    fun showBindingErrorDialog(fragmentManager: FragmentManager,onOkClick: (() -> Unit)? = null,onDismiss: (() -> Unit)? = null)


    fun setLoginSources(loginSources: String)

    companion object MineProviderHolder {
        // Resolved on each read via insOrNull; the nullable cast lets a missing lookup come back
        // as null rather than throw.
        val provider: MineProvider?
            get() = insOrNull(
                MineProvider::class,
                "/main/mine_module/PvMineProvider"
            ) as MineProvider?
    }

    suspend fun getMineDataPage(offset: Int, limit: Int): List<PvVideoModel>?
}
