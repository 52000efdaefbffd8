package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * 购买栏样式
 */
internal class PurchaseBarStyle(
    // 购买按钮
    val purchaseButtonModifier: Modifier,
    // 广告或福利按钮
    val adOrWelfareButtonModifier: Modifier,
    // 购买按钮的底色
    val purchaseButtonColor: Color,
    // 广告或福利按钮的底色
    val adOrWelfareButtonColor: Color,
    // 购买按钮图标
    val purchaseButtonIcon: Int,
    // 广告或福利按钮图标
    val adOrWelfareButtonIcon: Int,
    // 倒计时颜色
    val countDownColor: Color,
)
