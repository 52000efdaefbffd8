/*
 * Declares the contract for the main-screen tab provider: a tree of tabs, with the current index
 * for each tab exposed as LiveData and as a plain Int, a Bundle lookup by index, a welfare-tab
 * rule StateFlow, a touch-event SharedFlow and navigation to a main tab. Callers obtain the
 * implementation through the Locator companion, which resolves it by a route string.
 */
package com.torbedor.read.welriria.main.api.provider

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import androidx.lifecycle.LiveData
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import welfare.WelfareTabMode

interface PvIMainTabProvider: PvIProvider {

    /**
     * Each constant's index is its position among its siblings, and parent links it upward; only
     * Main has no parent. For example, MainRecommendRankingNew is index 2 under
     * MainRecommendRanking, which is index 1 under MainRecommend, which is index 1 under Main.
     */
    enum class PvTab(val index: Int, val parent: PvTab?) {
        Main(0, null),
        MainStore(0, PvTab.Main),
        MainRecommend(1, PvTab.Main),
        MainCollect(2, PvTab.Main),
        MainMine(3, PvTab.Main),
        MainRecommendFeed(0, PvTab.MainRecommend),
        MainRecommendRanking(1, PvTab.MainRecommend),
        MainCollectCollect(0, PvTab.MainCollect),
        MainCollectHistory(1, PvTab.MainCollect),
        MainStoreHome(0, PvTab.MainStore),

        MainRecommendRankingHot(0, PvTab.MainRecommendRanking),
        MainRecommendRankingCollect(1, PvTab.MainRecommendRanking),
        MainRecommendRankingNew(2, PvTab.MainRecommendRanking),
        MainRecommendRankingSoar(3, PvTab.MainRecommendRanking),
        MainRecommendRankingHotAll(0, PvTab.MainRecommendRankingHot)
    }

    fun setCurTabIndex(index: Int, tab: PvTab = PvTab.Main)

    fun getCurTabIndexLiveData(tab: PvTab = PvTab.Main): LiveData<Int>

    fun getCurTabIndexBundle(index: Int, isRemove: Boolean = false): Bundle?

    fun getCurTabIndex(tab: PvTab = PvTab.Main): Int

    fun getRuleFlow(): StateFlow<WelfareTabMode>

    fun getTouchEvents(): SharedFlow<MotionEvent>

    /**
     * The default index is evaluated at call time from getCurTabIndex() for the Main tab.
     */
    fun jumpToMainTab(context: Context, index: Int = getCurTabIndex(), buldle: Bundle? = null)

    fun getCurTabValue(tab: PvTab): Int {
        // An unset LiveData also yields 0, so it cannot be told apart from the first sibling.
        return getCurTabIndexLiveData(tab).value ?: 0
    }

    companion object Locator {
        @JvmStatic
        fun getProvider(): PvIMainTabProvider? {
            // Callers must handle a null result.
            return insOrNull(PvIMainTabProvider::class, "/main/main_module/PvMainTabProvider")
        }
    }
}
