/*
 * Implements Logger by ignoring every call without invoking the message builder; the companion
 * holds one shared instance.
 */
package logging

/**
 * 空的 Logger 实现，不输出日志
 */
open class NoOpLogger : Logger {
    
    override fun logDebug(subTag: Any?, messageBuilder: () -> String) {
        // 不输出日志
    }
    
    override fun logInfo(subTag: Any?, messageBuilder: () -> String) {
        // 不输出日志
    }
    
    companion object {
        val noOpLogger: Logger = NoOpLogger()
    }
}
