/*
 * Maps each scene name used in placement configs to the ad types and platforms allowed there, plus
 * default enter and expose position strings. Every constant overrides the four abstract
 * properties, and fromSceneName turns a config's scene string into a constant so AdPlacement can
 * filter its sources against these lists.
 */
package com.torbedor.read.welriria.ad

/**
 * Each constant's sceneName is matched against a config's "scene" string. supportType and
 * supportPlatform are the allow-lists that AdPlacement.filterSources applies to that config's
 * sources.
 */
enum class PvAdScene(val sceneName: String) {
    // 充值挽留弹窗 -> 入口：enter_play，曝光：play_unlock_button
    PLAYER_UNLOCK("cashier_retention") {
        override val defaultEnterPosition = "enter_play"
        override val defaultExposePosition = "play_unlock_button"
        // Accepts both reward and inter sources; PLAYER_FREE_LIMIT, WELFARE_REWARD and
        // WELFARE_RELATED allow the same pair.
        override val supportType = listOf("reward", "inter")
        override val supportPlatform = listOf("max", "admob")
    },

    // 免费限时专区 -> 入口：enter_play，曝光：free_column
    PLAYER_FREE_LIMIT("limited_drama") {
        override val defaultEnterPosition = "enter_play"
        override val defaultExposePosition = "free_column"
        override val supportType = listOf("reward", "inter")
        override val supportPlatform = listOf("max", "admob")
    },

    // 播放器-挂件 -> 入口：enter_play，曝光：play_popupad
    PLAYER_FLOAT("floating") {
        override val defaultEnterPosition = "enter_play"
        override val defaultExposePosition = "play_popupad"
        // Only reward sources pass here, so an inter source configured for floating is filtered
        // out.
        override val supportType = listOf("reward")
        override val supportPlatform = listOf("max", "admob")
    },

    // 冷启动 -> 入口：launch，曝光：launch
    COLD_LAUNCH("cold_start") {
        override val defaultEnterPosition = "launch"
        override val defaultExposePosition = "launch"
        override val supportType = listOf("reward")
        override val supportPlatform = listOf("max", "admob")
    },

    // 激励任务页（看广任务）-> 入口：enter_rewardpage，曝光：task_daily_watchad
    WELFARE_REWARD("welfare_watch_ad") {
        override val defaultEnterPosition = "enter_rewardpage"
        override val defaultExposePosition = "task_daily_watchad"
        override val supportType = listOf("reward", "inter")
        override val supportPlatform = listOf("max", "admob")
    },

    // 签到 -> 入口：enter_rewardpage，曝光：task_signin_reward
    WELFARE_RELATED("welfare_related_ad") {
        override val defaultEnterPosition = "enter_rewardpage"
        override val defaultExposePosition = "task_signin_reward"
        override val supportType = listOf("reward", "inter")
        override val supportPlatform = listOf("max", "admob")
    },

    // 网页广告 -> 入口：无，曝光：无
    WELFARE_H5("welfare_website_ad") {
        // Positions are empty, and supportPlatform is empty too: because filterSources needs the
        // platform in this list, no source passes for this scene and its placements are never
        // available.
        override val defaultEnterPosition = ""
        override val defaultExposePosition = ""
        override val supportType = listOf("H5")
        override val supportPlatform = emptyList<String>()
    },

    // 冷启动-开屏
    SPLASH_COLD("splash_cold") {
        override val defaultEnterPosition = "app_open_cold"
        override val defaultExposePosition = "app_open_cold"
        // Both splash scenes accept only the splash type.
        override val supportType = listOf("splash")
        override val supportPlatform = listOf("max", "admob")
    },

    // 热启动-开屏
    SPLASH_HOT("splash_hot") {
        override val defaultEnterPosition = "app_open_warm"
        override val defaultExposePosition = "app_open_warm"
        override val supportType = listOf("splash")
        override val supportPlatform = listOf("max", "admob")
    },

    // 冷启动回首页时插页
    HOME_INTERSTITIAL_COLD("home_interstitial_cold") {
        override val defaultEnterPosition = "home_inter_cold"
        override val defaultExposePosition = "home_inter_cold"
        // Both home interstitial scenes accept only inter sources.
        override val supportType = listOf("inter")
        override val supportPlatform = listOf("max", "admob")
    },

    // 热启动回首页时插页
    HOME_INTERSTITIAL_HOT("home_interstitial_hot") {
        override val defaultEnterPosition = "home_inter_warm"
        override val defaultExposePosition = "home_inter_warm"
        override val supportType = listOf("inter")
        override val supportPlatform = listOf("max", "admob")
    };

    /**
     * Each constant body must override all four properties, or the enum does not compile.
     */
    abstract val supportType: List<String>
    abstract val supportPlatform: List<String>
    abstract val defaultEnterPosition: String
    abstract val defaultExposePosition: String

    companion object {
        /**
         * Scans the 11 constants in declaration order and returns the first whose sceneName equals
         * the argument exactly, so "splash_hot" gives SPLASH_HOT while "Splash_Hot" or an unknown
         * name gives null; the names shown are all distinct, so at most one can match.
         */
        fun fromSceneName(sceneName: String): PvAdScene? {
            return values().firstOrNull { it.sceneName == sceneName }
        }
    }
}
