package app.payment

/**
 * 加载状态监听器，向外暴露加载状态和刷新动作
 */
interface LoadStateListener {
    /**
     * 加载状态变化
     */
    fun onLoadingStateChanged(isLoading: Boolean)
    
    /**
     * 空状态变化
     */
    fun onEmptyStateChanged(isEmpty: Boolean)

    /**
     * 刷新动作
     */
    @Throws(IllegalAccessException::class)
    fun onRetry()
}
