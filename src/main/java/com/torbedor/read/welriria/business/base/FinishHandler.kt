package com.torbedor.read.welriria.business.base

/**
 * FinishHandler 是一个接口，决定新创建的 Activity 是否立即关闭
 */
interface FinishHandler {
    /**
     * @return true 表示 Activity 在创建后立即关闭
     */
    fun handleBackPress(): Boolean

    /**
     * 持有者，用于管理Handler实例
     */
    companion object Holder {
        /**
         * A single process-wide handler is read by every PvActivityBase in onCreate. When it is
         * null, no activity closes early.
         */
        private var handler: FinishHandler? = null
        
        /**
         * 获取当前的Handler实例
         */
        fun getHandler(): FinishHandler? = handler
        
        /**
         * 设置Handler实例
         */
        fun setHandler(newHandler: FinishHandler?) {
            handler = newHandler
        }
    }
}
