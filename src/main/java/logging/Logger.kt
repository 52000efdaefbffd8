package logging

/**
 * 日志接口
 */
interface Logger {

    /**
     * 输出调试日志
     * @param subTag 可选的子标签
     * @param messageBuilder 消息生成函数
     */
    fun logDebug(subTag: Any?, messageBuilder: () -> String)

    /**
     * 输出信息日志
     * @param subTag 可选的子标签
     * @param messageBuilder 消息生成函数
     */
    fun logInfo(subTag: Any?, messageBuilder: () -> String)
}
