package renvilin

import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.web.api.PvIRenviLin

/**
 * Looked up on every access. Throws NullPointerException when the route yields no PvIRenviLin.
 */
val requireRenviLin: PvIRenviLin
    get() = PvRouter.getInstance().getProvider("/main/common_web/provider/") as? PvIRenviLin
        ?: throw NullPointerException("通过路由【/main/common_web/provider/】获取IWebProvider失败")

object RenviLinFinder {
    @JvmStatic
    fun requireRenviLin(): PvIRenviLin = renvilin.requireRenviLin
}
