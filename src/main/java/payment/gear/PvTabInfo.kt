package payment.gear

/**
 * Tab信息
 * @param title Tab标题
 * @param url Tab对应的URL
 */
data class PvTabInfo(
    val title: String,
    var url: String,
    val eventParam: String
)
