/*
 * Keeps the selected sub-tab index for each tab group in LiveData, created on first use with a
 * per-group default, and caches Bundles by index for the destination page to read later.
 * jumpToMainTab posts the new Main index and any bundle. If the top activity's class name does not
 * start with "MainActivity", it then opens the main screen on the main thread. Touch events go
 * through a shared flow. The rule flow and the benefit-tab refresh are handed to
 * PvBenefitTabConfigManager.
 */
package app.main.provider

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ActivityStack
import app.ctx.MainCfgProviderLoader
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.main.impl.config.PvBenefitTabConfigManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import welfare.WelfareTabMode

object MainTabProvider2 : PvIMainTabProvider {
    private val tabLiveData = mutableMapOf<PvIMainTabProvider.PvTab, MutableLiveData<Int>>()
    private val bundleCache = mutableMapOf<Int, Bundle>()
    /**
     * Replay 0 with 10 buffered slots: collectors see only events emitted after they subscribe.
     */
    private val eventFlow = MutableSharedFlow<MotionEvent>(0, 10)

    override fun getTouchEvents(): MutableSharedFlow<MotionEvent> {
        return eventFlow
    }

    override fun getRuleFlow(): StateFlow<WelfareTabMode> {
        return PvBenefitTabConfigManager.getRuleFlow()
    }

    fun refreshBenefitTab() {
        PvBenefitTabConfigManager.requestBenefitButtonConfig()
    }

    override fun setCurTabIndex(index: Int, tab: PvIMainTabProvider.PvTab) {
        PvLOG.logDebug(
            "operation_tabchange", "tabIndex变为：$index"
        )
        // getOrPut first creates the LiveData with the group default, which the assignment then
        // overwrites; setting value directly means this must be called on the main thread.
        tabLiveData.getOrPut(tab) { MutableLiveData(defaultIndex(tab)) }.value = index
    }

    override fun getCurTabIndex(tab: PvIMainTabProvider.PvTab): Int = getCurTabValue(tab)

    override fun getCurTabIndexLiveData(tab: PvIMainTabProvider.PvTab): LiveData<Int> {
        return tabLiveData.getOrPut(tab) { MutableLiveData(defaultIndex(tab)) }
    }

    override fun jumpToMainTab(context: Context, index: Int, buldle: Bundle?) {
        val mainLiveData = tabLiveData[PvIMainTabProvider.PvTab.Main]
        // With no Main LiveData yet, value is null, so sameIndex is false and the post below still
        // happens.
        val sameIndex = index == mainLiveData?.value
        // Nothing is posted only when the index is unchanged and no bundle is given, e.g. already
        // on 2 and jumping to 2 with null.
        if (!sameIndex || buldle != null) {
            tabLiveData.getOrPut(PvIMainTabProvider.PvTab.Main) {
                MutableLiveData(defaultIndex(PvIMainTabProvider.PvTab.Main))
            }.postValue(index)
            if (buldle != null) {
                // A later bundle for the same index replaces the earlier one until
                // getCurTabIndexBundle reads or removes it.
                bundleCache[index] = buldle
            }
        }
        // With no activity on the stack, nothing is opened
        val isInMainActivity =
            ActivityStack.getInstance().topActivity?.let { it::class.simpleName?.startsWith("MainActivity") ?: false }
                ?: true
        if (!isInMainActivity) {
            // Posting defers startActivity until after this call returns, so the Main index is
            // already queued when the screen opens.
            Handler(Looper.getMainLooper()).post {
                openMainActivity(context, index)
            }
        }
    }

    private fun openMainActivity(context: Context, index: Int) {
        val mainCfgProvider = MainCfgProviderLoader.findMainCfgProvider()
        // The index goes into the intent so the opened screen starts on the requested tab; the
        // extras argument is null.
        context.startActivity(mainCfgProvider?.buildIntent(context, index, null))
    }

    override fun getCurTabIndexBundle(index: Int, isRemove: Boolean): Bundle? {
        // An index with no cached bundle gives null; with isRemove true the bundle is consumed and
        // a second call returns null.
        return if (bundleCache.containsKey(index)) {
            if (isRemove) {
                bundleCache.remove(index)
            } else {
                bundleCache[index]
            }
        } else {
            null
        }
    }

    /**
     * For example, MainRecommend starts on MainRecommendFeed's index, and any group not listed
     * starts at 0.
     */
    private fun defaultIndex(tab: PvIMainTabProvider.PvTab): Int {
        return when (tab) {
            PvIMainTabProvider.PvTab.MainRecommend -> PvIMainTabProvider.PvTab.MainRecommendFeed.index
            PvIMainTabProvider.PvTab.MainCollect -> PvIMainTabProvider.PvTab.MainCollectHistory.index
            PvIMainTabProvider.PvTab.MainStore -> PvIMainTabProvider.PvTab.MainStoreHome.index
            else -> 0
        }
    }
}
