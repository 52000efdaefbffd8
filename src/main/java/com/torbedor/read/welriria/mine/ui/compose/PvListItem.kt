package com.torbedor.read.welriria.mine.ui.compose

/**
 * 列表 item 定义（密封类型）。
 *
 * 用密封类型：编译器强制 when(item) 处理每个 variant。
 *
 * 四种 variant：
 *  - PvHead：标题 + 副标题
 *  - PvItem：单条记录（icon + title + desc）
 *  - PvVipStatus：VIP 状态
 *  - PvAsset：资产金额
 */
sealed class PvListItem {

    /** 头部 header + subHeader */
    data class PvHead(val headerText: String, val subHeaderText: String) : PvListItem()

    /** 单条记录（icon + title + desc） */
    data class PvItem(
        val iconRes: Int,
        val title: String,
        val desc: String,
    ) : PvListItem()

    /**
     * VIP 状态 item。
     */
    data class PvVipStatus(
        val iconRes: Int,
        val title: String,
        val desc: String,
        val isVip: Boolean,
    ) : PvListItem()

    /** 资产金额 item */
    data class PvAsset(
        val iconRes: Int,
        val title: String,
        val desc: String,
        val amountValue: String,
        val amountHighlight: Boolean,
    ) : PvListItem()
}
