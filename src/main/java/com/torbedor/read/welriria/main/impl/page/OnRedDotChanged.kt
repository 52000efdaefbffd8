/*
 * Logs the flag and sets the mine tab's red dot on the bottom tab view, which must be non-null.
 */
package com.torbedor.read.welriria.main.impl.page

import com.torbedor.read.welriria.PvLOG

/**
 * 主界面收到通知，是否展示红点。
 * 设置到对应tab上
 *
 * @param show 是否展示红点
 */
fun onRedDotChanged(fragment: PvMainFragment, show: Boolean) {
    PvLOG.logDebug("mine_config", "主界面收到通知，是否展示红点：$show")
    PvMainFragment.getBottomTabView(fragment)!!.setMineRedDotVisible(show)
}
