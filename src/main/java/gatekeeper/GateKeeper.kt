package gatekeeper

/**
 * 守护条件数据类
 *
 * @param name 门名称
 * @param value 是否启用
 */
data class GateKeeper(
    val name: String,
    val value: Boolean
)
