/*
 * Registers route /main/main_module/PvMainCfgProvider and passes both MainEntryProvider calls to
 * MainCfgImpl, so the Intent and the active state both come from that object.
 */
package app.main

import android.content.Context
import android.content.Intent
import app.ctx.MainEntryProvider
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route

@Module("main")
@Route(
    path = "/main/main_module/PvMainCfgProvider",
)
class MainCfgProvider : MainEntryProvider {

    private val delegate = MainCfgImpl

    override fun buildIntent(context: Context, navIndex: Int, flags: Int?): Intent {
        return delegate.buildIntent(context, navIndex, flags)
    }

    override fun isActive(): Boolean = delegate.isActive()
}
