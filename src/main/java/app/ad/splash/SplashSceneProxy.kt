/*
 * Applies the display rules for the cold and hot splash scenes on top of the base ad proxy.
 * Dismiss times and show counts are stored through PvAdAgent under keys chosen by scene. The
 * show-count key has DateUtil.today() appended, so a new day reads the default 0. destroy records
 * the dismiss time and preload adds one to today's count. canShow checks VIP status, loaded state,
 * minimum interval, daily cap and wait time against the first rule's splashRule. Only the hot
 * scene forwards entities to the base request, and AdMob splash sources are built here.
 */
package app.ad.splash

import admob.AdmobSplashLoader
import adrequest.AdRequestOption
import android.os.Bundle
import app.DateUtil
import com.torbedor.read.welriria.PvLOG
import account.MineProvider
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.ad.proxy.BaseAdSceneProxy
import ad.config.PvSource
import adcore.AdEntity
import prireno.AdCallback

class SplashSceneProxy(private val scene: PvAdScene, callBack: AdCallback?) : BaseAdSceneProxy(scene, callBack) {

    /**
     * For SPLASH_COLD the request is dropped and nothing is requested.
     */
    override fun startRequest(entitys: List<AdEntity<*>>) {
        if (scene == PvAdScene.SPLASH_HOT) {
            super.startRequest(entitys)
        }
    }

    companion object {
    }

    /**
     * With no stored dismiss time the default 0 makes this the current epoch time in milliseconds,
     * so the interval check passes on a first run.
     */
    fun sinceLastDismiss(): Long {
        val key =
            if (scene == PvAdScene.SPLASH_COLD) "key_last_cold_splash_dismiss_time" else "key_last_hot_splash_dismiss_time"
        return System.currentTimeMillis() - PvAdAgent.readLong(key, 0L)
    }

    /**
     * For the hot scene this reads key_last_hot_splash_show_count followed by today's value, with
     * 0 when absent.
     */
    val todayShowCount: Int
        get() {
            var key = "key_last_hot_splash_show_count"
            if (scene == PvAdScene.SPLASH_COLD) {
                key = "key_last_cold_splash_show_count"
            } else {
                DateUtil.today()
            }
            return PvAdAgent.readInt(key + DateUtil.today(), 0)
        }

    /**
     * Records the dismiss time that sinceLastDismiss later subtracts from the clock.
     */
    override fun destroy() {
        val key =
            if (scene == PvAdScene.SPLASH_COLD) "key_last_cold_splash_dismiss_time" else "key_last_hot_splash_dismiss_time"
        PvLOG.logDebug("idrama_ad_splash", "$scene:更新本次消失时间")
        PvAdAgent.saveLong(key, System.currentTimeMillis())
    }

    override fun canShow(): Boolean {
        // Any exception in here, such as from the !! chain or first() on an empty list, ends as
        // false through onFailure.
        runCatching {
            if (MineProvider.provider?.isVipUser() == true) {
                PvLOG.logDebug("idrama_ad_splash", "$scene:用户是vip不展示")
                return false
            }
            if (!isLoaded()) {
                PvLOG.logDebug("idrama_ad_splash", "$scene:无策略或者，策略有异常，不展示")
                return false
            }
            // Only the first ruleAndRewards entry is used, and a null anywhere on this chain
            // throws and so returns false.
            val splashRule = getAdInfo()!!
                .strategy!!
                .ruleAndRewards!!
                .first().splashRule ?: run {
                PvLOG.logDebug("idrama_ad_splash", "$scene:规则为空，不展示")
                return false
            }

            val sinceLastDismiss = sinceLastDismiss()
            PvLOG.logDebug("idrama_ad_splash", "$scene:展示间隔${sinceLastDismiss}毫秒,配置间隔:${splashRule.interval * 1000}  毫秒")
            // interval is in seconds: with interval 30, a dismiss 20000 ms ago is under 30000 and
            // blocks the show.
            if (sinceLastDismiss < splashRule.interval * 1000) {
                PvLOG.logDebug("idrama_ad_splash", "$scene:展示间隔不足 ${splashRule.interval}秒，不展示")
                return false
            }

            val todayShowCount = todayShowCount
            // remain is only logged. A maxDailyShow of 0 or less means no cap, because the check
            // below tests maxDailyShow in 1..todayShowCount; with cap 3, three shows today block
            // and two pass.
            val remain = splashRule.maxDailyShow - todayShowCount

            PvLOG.logDebug(
                "idrama_ad_splash",
                "[广告展示校验] 广告类型:开屏, 广告位:\${scene}, 配置总次数: ${splashRule.maxDailyShow}, 今日已展示次数: $todayShowCount, 剩余次数: $remain"
            )

            // 校验展示次数
            if (splashRule.maxDailyShow in 1..todayShowCount) {
                PvLOG.logDebug(
                    "idrama_ad_splash",
                    "[广告拦截] 广告类型:开屏, 广告位:\${scene}, 原因:今日已展示 $todayShowCount 次, 达到或超过最大限制 ${splashRule.maxDailyShow}"
                )
                return false
            }

            // A non-positive maxWaitTime also blocks the show.
            if (splashRule.maxWaitTime <= 0) {
                PvLOG.logDebug("idrama_ad_splash", "$scene:最大等待时间:${splashRule.maxWaitTime}")
                return false
            }
        }.onFailure {
            return false
        }
        PvLOG.logDebug(
            "idrama_ad_splash",
            "[广告允许展示] 广告类型:开屏, 广告位:\${scene}, 满足所有展示条件"
        )
        return true
    }

    /**
     * Each call counts as one show toward maxDailyShow; the logged remaining count is 0 when no
     * cap is set.
     */
    override fun preload() {
        val currentTodayShowCount = todayShowCount
        val key =
            if (scene == PvAdScene.SPLASH_COLD) "key_last_cold_splash_show_count" else "key_last_hot_splash_show_count"
        val maxDailyShow = getAdInfo()?.strategy?.ruleAndRewards?.firstOrNull()?.splashRule?.maxDailyShow ?: 0
        PvLOG.logDebug(
            "idrama_ad_splash",
            "[广告消耗统计] 广告展示成功! 广告类型:开屏, 广告位:\${scene}, 配置总次数: ${maxDailyShow}, " +
                    "展示次数由 $currentTodayShowCount 增加至 ${currentTodayShowCount + 1}, " +
                    "剩余可用次数: ${if (maxDailyShow > 0) maxDailyShow - (currentTodayShowCount + 1) else 0}"
        )

        // Writes to the same dated key that todayShowCount reads, so a count of 2 is saved as 3.
        PvAdAgent.saveInt(key + DateUtil.today(), currentTodayShowCount + 1)
    }
    override fun createAdEntity(
        exposePosition: String,
        ad: PvSource,
        extBundle: Bundle?
    ): AdEntity<*>? {
        // Only the platform is lowercased, so any case of admob matches, while adType must be
        // exactly splash; other sources go to the base class.
        val platform = ad.platform.lowercase()

        when {
            platform == "admob" && ad.adType == "splash" -> {
                // The request carries the scene's default enter position, the source's ad unit id
                // as requestKey, its id as peizhiId, and the account name as uid.
                return AdmobSplashLoader(
                    AdRequestOption(
                        exposePosition = exposePosition,
                        enterAdPos = scene.defaultEnterPosition,
                        requestKey = ad.adUnitId,
                        uid = requireAccount().name,
                        peizhiId = ad.id,
                        ext = extBundle
                    )
                )
            }
        }
        return super.createAdEntity(exposePosition, ad, extBundle)
    }
}
