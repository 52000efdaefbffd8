/*
 * Router entry under main_module that hands each createRefreshView call to the RefreshLayoutImpl
 * singleton, so routed and direct callers get the same setup.
 */
package app.main.provider

import app.ctx.RefreshLayoutProvider
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route

@Module("main_module")
@Route(path = "/main/main_module/PvRefreshLayoutProvider")
class RefreshLayoutRoute : RefreshLayoutProvider {
    private val refreshLayoutImpl = RefreshLayoutImpl
    override fun createRefreshView(
        scene: String, listener: RefreshLayoutProvider.RefreshListener
    ): RefreshLayoutProvider.RefreshView {
        return refreshLayoutImpl.createRefreshView(scene, listener)
    }
}
