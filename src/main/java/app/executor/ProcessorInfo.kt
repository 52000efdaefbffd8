package app.executor

/**
 * 处理器信息
 */
object ProcessorInfo {

    /**
     * @return 获取可用处理器数 ( CPU 核心数 )
     */
    fun availableProcessors(): Int {
        // The value can change while the process runs and is never below one.
        return Runtime.getRuntime().availableProcessors()
    }
}
