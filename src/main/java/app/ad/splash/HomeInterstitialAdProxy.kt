/*
 * Decides whether the home-screen interstitial may show for the cold-start or hot-start scene, and
 * keeps the counters that decision needs. canShow reads the ad strategy from getAdInfo and two
 * values stored through PvAdAgent: the last dismiss time, written by destroy, and today's show
 * count, written by preload. Cold and hot scenes use separate keys, so their intervals and daily
 * caps are counted independently. startRequest passes through only for the hot scene, and
 * createAdEntity turns AdMob "inter" sources into InterstitialEntity objects.
 */
package app.ad.splash

import adrequest.AdRequestOption
import android.os.Bundle
import app.DateUtil
import com.torbedor.read.welriria.PvLOG
import account.MineProvider
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.ad.proxy.BaseAdSceneProxy
import prireno.AdCallback
import java.util.Locale
import adcore.AdEntity
import admob.InterstitialEntity
import ad.config.PvSource

/**
 * @Description 首页插屏广告代理类，支持冷启动和热启动场景
 */
class HomeInterstitialAdProxy(private val scene: PvAdScene, callBack: AdCallback?) :
    BaseAdSceneProxy(scene, callBack) {

    companion object {
        private const val TAG = "idrama_ad_home_inter"
    }

    /**
     * For any scene other than HOME_INTERSTITIAL_HOT this override does nothing, so the base
     * request flow never starts for the cold scene here.
     */
    override fun startRequest(entitys: List<AdEntity<*>>) {
        if (this.scene == PvAdScene.HOME_INTERSTITIAL_HOT) {
            super.startRequest(entitys)
        }
    }

    /**
     * Records the dismiss time that sinceLastDismiss later reads; the key strings must stay
     * identical to the ones there, or the interval check would always see a default of 0.
     */
    override fun destroy() {
        val key = if (scene == PvAdScene.HOME_INTERSTITIAL_COLD) {
            "key_last_cold_home_inter_dismiss_time"
        } else {
            "key_last_hot_home_inter_dismiss_time"
        }
        PvLOG.logDebug(TAG, "${scene.toString()}:更新展示时间: ${System.currentTimeMillis()}")
        PvAdAgent.saveLong(key, System.currentTimeMillis())
    }

    override fun canShow(): Boolean {
        try {
            // VIP users are rejected before any strategy lookup.
            if (MineProvider.provider?.isVipUser() == true) {
                PvLOG.logDebug(TAG, "${scene.toString()}:用户是vip不展示")
                return false
            }

            if (!isLoaded()) {
                PvLOG.logDebug(TAG, "${scene.toString()}:无策略或者，策略有异常，不展示")
                return false
            }
            // 获取当前策略数据
            val strategyData = getAdInfo()!!.strategy!!
            val homeInterRule =
                strategyData.ruleAndRewards!!.first().homeInterRule
            if (homeInterRule == null) {
                PvLOG.logDebug(TAG, "${scene.toString()}:首页插屏规则为空，不展示")
                return false
            }
            //检查展示间隔（使用对应场景的间隔时间）
            val intervalTime = sinceLastDismiss()
            PvLOG.logDebug(TAG, "${scene.toString()}:展示间隔${intervalTime}毫秒,配置间隔:${homeInterRule.interval * 1000}"+"  毫秒")
            // interval is in seconds: with interval 30 the limit is 30000 ms, and a dismiss 12 s
            // ago gives 12000 < 30000, so the ad is blocked.
            if (intervalTime < homeInterRule.interval * 1000) {
                PvLOG.logDebug(TAG, "${scene.toString()}:展示间隔不足 ${homeInterRule.interval}秒，不展示")
                return false
            }


            val todayShow = todayShowCount()
            val remain = homeInterRule.maxDailyShow - todayShow

            PvLOG.logDebug(TAG, "[广告展示校验] 广告类型:首页插屏, 广告位:\${scene}, 配置总次数: ${homeInterRule.maxDailyShow}, 今日已展示次数: $todayShow, 剩余次数: $remain")



            // 拦截条件: 今日已展示次数达到配置上限
            if (homeInterRule.maxDailyShow >= 1 && todayShow >= homeInterRule.maxDailyShow) {
                PvLOG.logDebug(
                    TAG,
                    "[广告拦截] 广告类型:首页插屏, 广告位:\${scene}, 原因:今日已展示 $todayShow 次, " +
                            "达到或超过最大限制 ${homeInterRule.maxDailyShow}"
                )
                return false
            }
        } catch (e: Throwable) {
            PvLOG.logDebug(TAG, "${scene.toString()}:canShow 检查异常: ${e.message}")
            return false
        }

        PvLOG.logDebug(TAG, "[广告允许展示] 广告类型:首页插屏, 广告位:\${scene}, 满足所有展示条件")
        // 只有明确满足所有条件才允许展示
        return true
    }

    //展示时回调
    override fun preload() {
        val today = DateUtil.today()
        // The key ends with today's date, so each day starts a fresh counter at 0 and earlier
        // days' keys are never read again.
        val showCountKey =  if (scene == PvAdScene.HOME_INTERSTITIAL_COLD) {
            "key_last_cold_home_inter_show_count${today}"
        } else {
            "key_last_hot_home_inter_show_count${today}"
        }

        val currentCount = todayShowCount()
        // Used only for the log line; it falls back to 0 when no rule is loaded, and the logged
        // remainder is then 0.
        val maxLimit = getAdInfo()?.strategy?.ruleAndRewards?.firstOrNull()?.homeInterRule?.maxDailyShow ?: 0
        val newCount = currentCount + 1

        PvLOG.logDebug(
            TAG,
            "[广告消耗统计] 广告展示成功! 广告类型:首页插屏, 广告位:\${scene}, 配置总次数: ${maxLimit}, " +
                    "展示次数由 ${currentCount} 增加至 ${currentCount + 1}, 剩余可用次数: ${
                        if (maxLimit > 0) maxLimit - (currentCount + 1) else 0
                    }"
        )

        // A current count of 2 is saved as 3; this is the value todayShowCount returns to the next
        // canShow call.
        PvAdAgent.saveInt(showCountKey, newCount)
    }

    override fun createAdEntity(
        exposePosition: String,
        ad: PvSource,
        extBundle: Bundle?
    ): AdEntity<*>? {
        // The platform is lowercased with Locale.ROOT, so "AdMob" also matches, while adType must
        // equal "inter" exactly. Every other combination falls back to the base implementation.
        return when (ad.platform.lowercase(Locale.ROOT)) {
            "admob" -> when (ad.adType) {
                "inter" -> {
                    InterstitialEntity(
                        AdRequestOption(
                            exposePosition,
                            scene.defaultEnterPosition,
                            ad.adUnitId,
                            requireAccount().name,
                            ad.id,
                            extBundle
                        )
                    )
                }

                else -> super.createAdEntity(exposePosition, ad, extBundle)
            }

            else -> super.createAdEntity(exposePosition, ad, extBundle)
        }
    }

    /**
     * 计算距离上次关闭插屏的时间间隔（毫秒）
     */
    private fun sinceLastDismiss(): Long {
        val key = when (scene) {
            PvAdScene.HOME_INTERSTITIAL_COLD -> "key_last_cold_home_inter_dismiss_time"
            PvAdScene.HOME_INTERSTITIAL_HOT -> "key_last_hot_home_inter_dismiss_time"
            else -> "key_last_hot_home_inter_dismiss_time" //默认
        }
        // The result is elapsed milliseconds since the time saved by destroy for the same scene.
        return System.currentTimeMillis() - PvAdAgent.readLong(key, 0L)
    }

    /**
     * 获取今日已展示次数
     */
    private fun todayShowCount(): Int {
        val todayTime = DateUtil.today()
        val key = if (scene == PvAdScene.HOME_INTERSTITIAL_COLD) {
            "key_last_cold_home_inter_show_count$todayTime"
        } else {
            "key_last_hot_home_inter_show_count$todayTime"
        }

        // Returns 0 when nothing has been saved for today's key.
        return PvAdAgent.readInt(key, 0)
    }
}
