/*
 * Declares the A/B experiments the app can branch on, each paired with the group strings it may
 * resolve to. The extension functions in PvABTestKt look an experiment up in provider maps. When
 * nothing is found, they return the first element of its values array, so the order of each array
 * decides the fallback group.
 */
package com.torbedor.read.welriria.common_business.ab.test.api

/**
 * values lists the candidate group strings in fallback order, so NotifyPermissionDialog resolves
 * to "-1" when no provider value exists. Entries may repeat, and an empty array would resolve to
 * an empty string. feature defaults to false, and only PlayerExitRetainRequestTime sets it to
 * true.
 */
enum class PvABTest(
    val values: Array<String>,
    val feature: Boolean = false,
) {
    //横幅穿山甲的拓展广
    HengfuExt(values = arrayOf("0", "1", "2", "3")),

    //剧集付费解锁，短剧片尾页试看按钮是否挂阿狗
    UnlockEpisodeShouldPlayBlur(values = arrayOf("close", "open")),

    //短剧详情页推送权限弹窗逻辑分流值
    NotifyPermissionDialog(
        // -1 兜底，维持现状
        values = arrayOf("-1", "0", "1", "2", "3")
    ),

    //播放器，速率面板和画质面板的权限控制
    PlayerSpeedAndQuality(
        values = arrayOf("open_all", "close_all", "open_speed", "open_quality"),
    ),

    //是否开启多剧场功能
    MultiSeries(arrayOf("1", "0")),

    //多剧场首次付费确认弹窗，弹窗弹出判断逻辑（新策略，普通策略）
    DoubleConfirmDialog(
        values = arrayOf("new_strategy", "general_strategy")
    ),

    //订阅提醒二楼页面的关注提示概率暴露控制，treatment表示展示关注提示，control表示不展示关注提示
    SubscribeHandShow(
        values = arrayOf("treatment", "control")
    ),

    //会员特权板块的权限控制
    VipBenefitsAccess(arrayOf("vip_page", "vip_page")),

    //多剧场首次购买完结剧后，回到主剧场后是否拦截保留弹窗
    AdRetainDoubleDialog(
        values = arrayOf("normGroup", "exp-2")
    ),

    //短剧CY积分入口的显示权限控制
    VipPointsDisplay(
        values = arrayOf("vippoint_page", "null")
    ),

    //多剧场，动态自解锁接口校验
    MultiUnlockEpisode(
        values = arrayOf("yes_2","yes_2","yes_2")
    ),

    // 短剧入口下载功能控制
    DownloadEpisode(
        values = arrayOf("download_no", "download")
    ),

    //播放器预览播放辅助抽象试验
    PvPreviewPlay(
        values = arrayOf("no", "yes")
    ),

    // 短剧 短剧付费拦截弹窗的底部选项卡展示控制
    PlayerExitRetainAuthDialog(
        values = arrayOf("0", "1")
    ),

    // 短剧首页顶部：显示推送引导横幅条 或 收藏短剧 ，values=1 显示推送 =0显示收藏
    HomeNotifyBannerBar(
        values = arrayOf("1","0")
    ),

    // 我的tab通知区展示，1是奖励浮层；0是推送引导条
    MineRewardFloatBar(
        values = arrayOf("1","0")
    ),

    // 收银台皮肤，values=new/old
    HalfScreenCashier(
        values = arrayOf("new","old")
    ),

    //短剧详情页保留弹窗，本集非视频回弾接口参数
    PlayerExitRetainRequestTime(
        values = arrayOf("0", "0",),
        feature = true
    ),

    // 小窗播放器是否显示引导动画
    NotifyGuideAnimation(
        values = arrayOf("0", "1",)
    ),

}
