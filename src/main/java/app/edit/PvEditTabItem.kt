package app.edit

/**
 * 我的列表页的一个标签：[type] 1 收藏、2 预约、3 历史。
 */
data class PvEditTabItem(val label: String, val type: Int)
