package operation.tab

/**
 * 运营位强制触发事件
 * @property timestamp 事件时间戳
 * @property reason 触发原因
 * @property taskId 运营位任务 ID
 */
data class PvForceOperationTriggerEvent(
    val timestamp: Long = System.currentTimeMillis(),
    val reason: String = "manual_trigger",
    val taskId: String? = null
) {
    /**
     * Unlike the constructor, create requires an explicit reason and taskId and stamps the time at
     * call.
     */
    companion object {
        /**
         * 便捷方法创建事件
         */
        fun create(reason: String, taskId: String?) = 
            PvForceOperationTriggerEvent(timestamp = System.currentTimeMillis(), reason = reason, taskId = taskId)
    }
}
