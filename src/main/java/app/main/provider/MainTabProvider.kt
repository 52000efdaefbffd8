/*
 * Registers the main tab provider with the router and passes each tab call unchanged to
 * MainTabProvider2. The calls cover setting and reading the current index per tab, a bundle lookup
 * by index with a remove flag, touch events, jumping to a tab with a bundle, and the welfare tab
 * rule flow. No logic is added here, so results and any shared state come from MainTabProvider2.
 */
package app.main.provider

import android.content.Context
import android.os.Bundle
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import kotlinx.coroutines.flow.StateFlow
import welfare.WelfareTabMode

@Route(path = "/main/main_module/PvMainTabProvider")
@Module("main_module")
class MainTabProvider : PvIMainTabProvider {
    private val delegate = MainTabProvider2

    override fun setCurTabIndex(index: Int, tab: PvIMainTabProvider.PvTab) = delegate.setCurTabIndex(index, tab)

    override fun getCurTabIndexLiveData(tab: PvIMainTabProvider.PvTab) =
        delegate.getCurTabIndexLiveData(tab)

    override fun getCurTabIndexBundle(index: Int, isRemove: Boolean) =
        delegate.getCurTabIndexBundle(index, isRemove)

    override fun getCurTabIndex(tab: PvIMainTabProvider.PvTab) =
        delegate.getCurTabIndex(tab)

    override fun getTouchEvents() = delegate.getTouchEvents()

    override fun jumpToMainTab(context: Context, index: Int, buldle: Bundle?) =
        delegate.jumpToMainTab(context, index, buldle)

    override fun getRuleFlow(): StateFlow<WelfareTabMode> = delegate.getRuleFlow()
}
