/*
 * Fetches the web provider from the router on each read, throwing NullPointerException when the
 * path yields nothing or another type.
 */
package renvilin

import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.web.api.PvIWebProvider

val requireWebProvider: PvIWebProvider
    get() = PvRouter.getInstance().getProvider("/main/common_web/provider/") as? PvIWebProvider
        ?: throw NullPointerException("通过路由【/main/common_web/provider/】获取IWebProvider失败")

object WebProviderFinder {
    // Lets Java callers run the same lookup as a static method.
    @JvmStatic
    fun requireWebProvider(): PvIWebProvider = renvilin.requireWebProvider
}
